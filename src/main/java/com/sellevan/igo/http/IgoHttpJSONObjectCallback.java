/*
 * Gives JSON requests a shared failure path: a failed response or a lost connection is handled on
 * the UI thread by showing a short centred toast and, unless disabled, closing the shared
 * translucent loading dialog. Subclasses supply the success handling, and an override of onFailed
 * that still calls super keeps this behaviour. The toast is shown on the foreground activity, or
 * on the main activity when none is in front.
 */
package com.sellevan.igo.http;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sellevan.common.NetUtils;
import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.UIThread;
import com.sellevan.widgets.ToastShow;
import com.sellevan.widgets.TransLoadingDialog;

public abstract class IgoHttpJSONObjectCallback implements HttpUtils.HttpJSONObjectCallback {

    /**
     * Fallback text shown when the server sends no message; while it is null, a failure without a
     * message shows no toast at all.
     */
    private String mDefErrorHint = null;
    /**
     * Defaults to true, so the constructors that do not take this flag all close the loading
     * dialog on failure.
     */
    private boolean mCloseTransLoadingDialog = true;

    public IgoHttpJSONObjectCallback() {
    }

    public IgoHttpJSONObjectCallback(String defErrorHint) {
        mDefErrorHint = defErrorHint;
    }

    public IgoHttpJSONObjectCallback(boolean closeTransLoadingDialog) {
        mCloseTransLoadingDialog = closeTransLoadingDialog;
    }

    /**
     * The resource is turned into text once, at construction, not when the failure happens.
     */
    public IgoHttpJSONObjectCallback(int defErrorHintResId) {
        this(IgoApp.getResString(defErrorHintResId));
    }

    public IgoHttpJSONObjectCallback(String defErrorHint, boolean closeTransLoadingDialog) {
        this(closeTransLoadingDialog);
        mDefErrorHint = defErrorHint;
    }

    public IgoHttpJSONObjectCallback(int defErrorHintResId, boolean closeTransLoadingDialog) {
        this(IgoApp.getResString(defErrorHintResId), closeTransLoadingDialog);
    }

    private Context getContext() {
        Activity act = ActivityStack.getForgroundActivity();

        if (act == null) {
            act = ActivityStack.getMainActivity();
        }

        return act;
    }

    @Override
    public void onFailed(final String errorCode, final String message) {
        UIThread.run(new Runnable() {
            @Override
            public void run() {
                // The server's own message wins; the default hint is used only when that message
                // is null or empty.
                String hint = message;

                if (TextUtils.isEmpty(hint)) {
                    hint = mDefErrorHint;
                }

                if (!TextUtils.isEmpty(hint)) {
                    ToastShow.centerShort(getContext(), hint);
                }

                if (mCloseTransLoadingDialog) {
                    TransLoadingDialog.close();
                }
            }
        });
    }

    @Override
    public void onNetworkDisconnected(NetUtils.NetState netState) {
        UIThread.run(new Runnable() {
            @Override
            public void run() {
                ToastShow.centerShort(getContext(), R.string.hint_network_unconnect);

                if (mCloseTransLoadingDialog) {
                    TransLoadingDialog.close();
                }
            }
        });
    }
}
