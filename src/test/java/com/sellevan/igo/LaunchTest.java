/*
 * Robolectric tests of the launch path: the launcher opens the main screen, whose first pager page
 * carries the text feed list. With the HTTP proxy port pointed at a closed socket, the same page
 * shows its reload hint instead. Two back presses move the task to the back without finishing the
 * main screen. textPage is also used by OtherJobsTest to reach that feed page.
 */
package com.sellevan.igo;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.sellevan.igo.activity.MainActivity;
import com.sellevan.widgets.HorzViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Page 0 of the main pager is the page the tests treat as the text feed.
     */
    static View textPage(Activity main) {
        return ((HorzViewPager) main.findViewById(R.id.main_view_pager)).getView(0);
    }

    @Test
    public void launcherOpensMainWithTextFeed() {
        Activity main = TestSupport.launch();
        assertTrue(main instanceof MainActivity);
        ListView list = (ListView) textPage(main).findViewById(R.id.list_interesting_view);
        // The null check comes first because the adapter can still be unset while the feed loads;
        // more than one row is required, not just any.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
    }

    @Test
    public void feedShowsReloadHintWithoutServer() throws Exception {
        // Called before the proxy port is read, so the value saved here and restored in finally is
        // the one in place once the shared server is set up.
        TestSupport.server();
        String port = System.getProperty("http.proxyPort");
        // Port 0 makes the system pick a free port, and try-with-resources closes the socket at
        // once, leaving a port where nothing listens and proxy connections fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            Activity main = TestSupport.launch(false);
            View reload = textPage(main).findViewById(R.id.reload_hotspot_view);
            TestSupport.waitFor(() -> reload.getVisibility() == View.VISIBLE);
        } finally {
            // Restored in finally so later tests in the same JVM reach the server again even if
            // the wait fails.
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void doubleBackMovesTaskBack() {
        Activity main = TestSupport.launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only shows the exit hint toast; the second press, with no other step
        // between, is what moves the task back while the activity stays unfinished.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.hint_exit_when_click_agin), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }
}
