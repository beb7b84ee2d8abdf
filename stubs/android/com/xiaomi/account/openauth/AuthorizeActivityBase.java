/*
 * Stand-in for the Xiaomi account OAuth SDK, which is not rebuilt: the authorize screen. It owns
 * a WebView (no authorize page is loaded) and, once shown, grants a token (see XiaomiOAuthorize)
 * and closes; closed before that, the authorization is cancelled. Subclasses lay it out and get
 * the progress and error hooks.
 */
package com.xiaomi.account.openauth;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class AuthorizeActivityBase extends Activity {

    public static final int RESULT_CANCEL = Activity.RESULT_CANCELED;

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onShowProgress();
        onUpdateProgress(100);
        onHideProgress();
        XiaomiOAuthorize.finishAuthorize(this, true);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        XiaomiOAuthorize.finishAuthorize(this, false);
        super.onDestroy();
    }

    protected WebView getWebView() {
        return mWebView;
    }

    protected void refreshWebView() {
        onHideErrorUI();
        mWebView.reload();
    }

    protected void onShowProgress() {
    }

    protected void onUpdateProgress(int progress) {
    }

    protected void onHideProgress() {
    }

    protected void onShowErrorUI() {
    }

    protected void onHideErrorUI() {
    }
}
