/*
 * Replacement for the modified JieCao video player (fm.jiecao.jcvideoplayer_lib) the app was
 * built on: what the player reports. Every event comes with the player; a touch event also comes
 * with the MotionEvent of its release, other events with null.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.view.MotionEvent;

public interface JCUserAction {
    int ON_CLICK_START_ICON = 0;
    int ON_CLICK_START_ERROR = 1;
    int ON_CLICK_START_AUTO_COMPLETE = 2;
    int ON_CLICK_PAUSE = 3;
    int ON_CLICK_RESUME = 4;
    int ON_AUTO_COMPLETE = 6;
    /** A long touch, reported on its release. */
    int ON_LONG_TOUCH = 13;

    void onEvent(MotionEvent ev, JCVideoPlayer player, int type, String url, int screen, Object... objects);
}
