package com.sellevan.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short and long toasts placed at the top, centre or bottom of the screen. A null context shows
 * nothing; a call off the main thread is posted to it.
 */
public class ToastShow {

    public static void topShort(Context context, String text) {
        show(context, text, Gravity.TOP, Toast.LENGTH_SHORT);
    }

    public static void topLong(Context context, String text) {
        show(context, text, Gravity.TOP, Toast.LENGTH_LONG);
    }

    public static void centerShort(Context context, String text) {
        show(context, text, Gravity.CENTER, Toast.LENGTH_SHORT);
    }

    /**
     * A null context is dropped here as well, because resolving the string needs it.
     */
    public static void centerShort(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId), Gravity.CENTER, Toast.LENGTH_SHORT);
        }
    }

    public static void centerLong(Context context, String text) {
        show(context, text, Gravity.CENTER, Toast.LENGTH_LONG);
    }

    public static void bottomShort(Context context, String text) {
        show(context, text, Gravity.BOTTOM, Toast.LENGTH_SHORT);
    }

    public static void bottomLong(Context context, String text) {
        show(context, text, Gravity.BOTTOM, Toast.LENGTH_LONG);
    }

    /**
     * Null text shows nothing too. The gravity is joined with CENTER_HORIZONTAL, so TOP gives a
     * top-centred toast.
     */
    private static void show(final Context context, final String text, final int gravity, final int duration) {
        if (context == null || text == null) {
            return;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, text, duration);
                // The vertical offset keeps top and bottom toasts off the screen edge.
                toast.setGravity(gravity | Gravity.CENTER_HORIZONTAL, 0, gravity == Gravity.CENTER ? 0 : 100);
                toast.show();
            }
        };

        // A Toast must be made on a looper thread. On the main thread it shows at once instead of
        // waiting a message hop.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
