package com.sellevan.igo;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.sellevan.igo.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensMainWithTextFeed() {
        Activity main = TestSupport.launch();
        assertTrue(main instanceof MainActivity);
        ListView list = (ListView) main.findViewById(R.id.list_interesting_view);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
    }
}
