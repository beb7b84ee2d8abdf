/*
 * Static helpers that read display metrics from the context's resources and drive the soft
 * keyboard through InputMethodManager, acting on the activity's focused view.
 */
package com.sellevan.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class DisplayUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds positive values to the nearest pixel; 10 dp at density 2.75 gives 27.5
        // + 0.5, truncated to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusbarHeightPx(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The dimension is looked up by name among the platform's resources; 0 when that
        // identifier does not exist.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** True when the window's visible frame is cut by more than a quarter screen (the soft keyboard). */
    public static boolean inputboardIsShowned(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Rect r = new Rect();
        decor.getWindowVisibleDisplayFrame(r);
        // Measures the part of the root view below the visible frame; with a 1920 screen and
        // r.bottom at 1100, 820 exceeds 480.
        int hidden = decor.getRootView().getHeight() - r.bottom;
        return hidden > getScreenHeightPx(activity) / 4;
    }

    public static void openInputboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            // Nothing is shown when no view has focus.
            getImm(activity).showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void closeInputboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Falling back to the decor view still gives a window token when nothing has focus.
        View v = focus != null ? focus : activity.getWindow().getDecorView();
        getImm(activity).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private static InputMethodManager getImm(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
