/*
 * Base callback for the server connection step that can report its own failures. When built with
 * the toast flag set, a failure or a lost connection shows a short centred toast on the UI thread
 * and closes the shared loading dialog; with the flag clear, both events are ignored here.
 * Subclasses supply onSucceed. Toasts use the application context rather than an activity.
 */
package com.sellevan.igo.http;

import android.text.TextUtils;

import com.sellevan.common.NetUtils;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.ServerInit;
import com.sellevan.igo.UIThread;
import com.sellevan.widgets.ToastShow;
import com.sellevan.widgets.TransLoadingDialog;

public abstract class IgoServerInitCallback implements ServerInit.ServerInitCallback {

    private String mDefErrorHint = null;
    private boolean mToastWhenFailed = false;

    public IgoServerInitCallback(String defErrorHint, boolean toastWhenFailed) {
        mDefErrorHint = defErrorHint;
        mToastWhenFailed = toastWhenFailed;
    }

    public IgoServerInitCallback(int defErrorHintResId, boolean toastWhenFailed) {
        this(IgoApp.getResString(defErrorHintResId), toastWhenFailed);
    }

    public IgoServerInitCallback(boolean toastWhenFailed) {
        // The one-argument form falls back to the generic server-init failure text.
        this(R.string.hint_server_init_failed, toastWhenFailed);
    }

    @Override
    public void onFailed(final String errorCode, final String message) {
        // When the flag is false, no toast is shown and the loading dialog is not closed here
        // either.
        if (mToastWhenFailed) {
            UIThread.run(new Runnable() {
                @Override
                public void run() {
                    String hint = message;

                    if (TextUtils.isEmpty(hint)) {
                        hint = mDefErrorHint;
                    }

                    if (!TextUtils.isEmpty(hint)) {
                        ToastShow.centerShort(IgoApp.getContext(), hint);
                    }

                    TransLoadingDialog.close();
                }
            });
        }
    }

    @Override
    public void onNetworkDisconnected(NetUtils.NetState netState) {
        if (mToastWhenFailed) {
            UIThread.run(new Runnable() {
                @Override
                public void run() {
                    ToastShow.centerShort(IgoApp.getContext(), R.string.hint_network_unconnect);
                    TransLoadingDialog.close();
                }
            });
        }
    }
}
