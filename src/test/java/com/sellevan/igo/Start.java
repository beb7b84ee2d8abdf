package com.sellevan.igo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.sellevan.widgets.HorzViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the server replacement, then the app from its launcher intent into the main screen,
 * which is printed and saved as target/start-main.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = IgoApp.class)
public class Start {

    @Test
    public void start() throws Exception {
        Activity main = TestSupport.launch();
        HorzViewPager pager = (HorzViewPager) main.findViewById(R.id.main_view_pager);
        ListView list = (ListView) pager.getView(0).findViewById(R.id.list_interesting_view);
        // Waits until the text feed has rows; the idle after that lets the rest of the loading
        // settle before the print and the picture.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        TestSupport.idle(2000);

        StringBuilder captions = new StringBuilder();
        for (int i = 0; i < pager.getPageCount(); i++) {
            captions.append(i == 0 ? "" : " | ").append(pager.getCaption(i));
        }
        System.out.println("Screen up: " + main.getClass().getName() + " [" + captions + "], text feed rows: "
                + list.getAdapter().getCount());

        // Robolectric lays the window out once; the header adds its tabs during that pass, so
        // they are laid out on a second one, as a device's later frames do.
        main.findViewById(R.id.header_container).requestLayout();
        TestSupport.idle(500);
        View root = main.getWindow().getDecorView();
        // createBitmap throws on a zero size, so the decor view must have been laid out; native
        // graphics make the drawing real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or the stream fails to open.
        File png = new File("target/start-main.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
