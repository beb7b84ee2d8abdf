package com.sellevan.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

public class BitmapUtils {

    // The last screenshot, kept for the share screens.
    private static Bitmap sScreenshot;

    /** Draws the activity's window into a bitmap and keeps it as the screenshot; null if it has no size. */
    public static Bitmap screenshot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // Before the first layout the decor view has no size, and createBitmap rejects zero
        // dimensions.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Only the latest screenshot is kept. The earlier one is dropped here but not recycled.
        sScreenshot = bitmap;
        return bitmap;
    }

    public static Bitmap getScreenshotImage() {
        return sScreenshot;
    }

    /** Saves the bitmap as PNG; false when there is none or writing fails. */
    public static boolean save(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument has no effect.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }

    /** The bitmap scaled down, keeping its ratio, to fit maxWidth x maxHeight; itself if it fits. */
    public static Bitmap zoomout(Bitmap src, int maxWidth, int maxHeight) {
        // Example: 4000x3000 fitted into 1080x1080 gives scale 0.27, so 1080x810.
        float scale = Math.min((float) maxWidth / src.getWidth(), (float) maxHeight / src.getHeight());
        if (scale >= 1) {
            return src;
        }
        // The max(1, ...) keeps a very thin side from rounding to 0, which createScaledBitmap
        // rejects.
        return Bitmap.createScaledBitmap(src, Math.max(1, (int) (src.getWidth() * scale)),
                Math.max(1, (int) (src.getHeight() * scale)), true);
    }
}
