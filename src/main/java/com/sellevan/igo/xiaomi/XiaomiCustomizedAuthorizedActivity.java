/*
 * Replaces the default Xiaomi authorize screen with a layout built in code. The base class's
 * WebView fills a RelativeLayout, with a 5dp progress bar, a back button at top-left and a refresh
 * button at top-right drawn over it. The base class calls the progress and error-UI hooks, which
 * show or hide the bar and the refresh button. Leaving through the back button or the Back key
 * cancels the XiaomiAccount wait task and returns RESULT_CANCEL.
 */
package com.sellevan.igo.xiaomi;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sellevan.common.DisplayUtils;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.xiaomi.account.openauth.AuthorizeActivityBase;

public class XiaomiCustomizedAuthorizedActivity extends AuthorizeActivityBase {

    private ImageView mBack;
    private ImageView mRefresh;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call runs after super.onCreate and before setContentView, which must come after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        RelativeLayout root = new RelativeLayout(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(lp);

        RelativeLayout.LayoutParams rllp = null;


        // Added first so that the later children draw on top of the web view.
        WebView webView = super.getWebView();
        rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        root.addView(webView, rllp);

        int progressHeight = DisplayUtils.dp2px(IgoApp.getContext(), 5);
        mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setBackgroundColor(Color.parseColor("#F9F9F9"));
        Drawable drawable = getResources().getDrawable(R.drawable.drawable_webview_progressbar);
        mProgressBar.setProgressDrawable(drawable);
        // With no placement rules, RelativeLayout puts the bar at the top-left, making it a
        // full-width strip 5dp tall.
        rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, progressHeight);
        root.addView(mProgressBar, rllp);


        int buttonSize = DisplayUtils.dp2px(IgoApp.getContext(), 32);
        mBack = new ImageView(this);
        mBack.setImageResource(R.drawable.icon_back2);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the wait task makes the pending login callback report failure before
                // the activity closes.
                XiaomiAccount.cancelWait();
                Intent data = new Intent();
                setResult(RESULT_CANCEL, data);
                finish();
            }
        });
        // Margins are set on MarginLayoutParams and copied into RelativeLayout params; with no
        // rule the button sits 10dp in from the top-left.
        ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(buttonSize, buttonSize);
        mlp.topMargin = DisplayUtils.dp2px(IgoApp.getContext(), 10);
        mlp.leftMargin = DisplayUtils.dp2px(IgoApp.getContext(), 10);
        rllp = new RelativeLayout.LayoutParams(mlp);
        root.addView(mBack, rllp);


        mRefresh = new ImageView(this);
        mRefresh.setImageResource(R.drawable.icon_refresh);
        // Hidden until the base class calls onShowErrorUI.
        mRefresh.setVisibility(View.GONE);
        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshWebView();
            }
        });
        mlp = new ViewGroup.MarginLayoutParams(buttonSize, buttonSize);
        mlp.topMargin = DisplayUtils.dp2px(IgoApp.getContext(), 10);
        mlp.rightMargin = DisplayUtils.dp2px(IgoApp.getContext(), 10);
        rllp = new RelativeLayout.LayoutParams(mlp);
        // Pins the button to the right edge, so its rightMargin takes effect.
        rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        root.addView(mRefresh, rllp);


        setContentView(root);
    }

    @Override
    protected void onShowProgress() {
        // The progress and error hooks use fields assigned in onCreate, so they rely on the base
        // class calling them only after it.
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onUpdateProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    @Override
    protected void onHideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onShowErrorUI() {
        mRefresh.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onHideErrorUI() {
        mRefresh.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles Back the same way as the back button and returns true so the base class doesn't
        // also act; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            XiaomiAccount.cancelWait();
            Intent data = new Intent();
            setResult(RESULT_CANCEL, data);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
