package com.sellevan.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * One shared, transparent loading overlay (a spinner over the current window). show and close may
 * be called from any thread: the work is posted to the main looper in call order. close is
 * idempotent, and both tolerate an activity that has finished in between.
 */
public class TransLoadingDialog {

    /**
     * All work goes through this one main-looper handler, so shows and closes take effect in the
     * order they were called.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private static Dialog sDialog;

    /** The context the showing dialog was created with. */
    private static Context sOwner;

    public static void show(final Context context) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                // The same owner with a visible dialog is a no-op. Any other stored dialog is
                // dismissed first, so at most one is kept.
                if (sDialog != null) {
                    if (sOwner == context && sDialog.isShowing()) {
                        return;
                    }
                    dismiss();
                }

                try {
                    Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(new ProgressBar(context));
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // Stored only once show() has succeeded, so a failed show leaves neither a
                    // dialog nor an owner behind.
                    sDialog = dialog;
                    sOwner = context;
                } catch (Exception e) {
                    // A context without a window (an application context) cannot host the dialog.
                }
            }
        });
    }

    public static void close() {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private static void dismiss() {
        if (sDialog != null) {
            try {
                sDialog.dismiss();
            } catch (Exception e) {
                // The window may already be gone with its activity.
            }
            // Cleared even when dismiss throws, so the next show starts from an empty state.
            sDialog = null;
            sOwner = null;
        }
    }
}
