/*
 * Shows the user's own public content by building an InterestingMyCreateView in code and adding it
 * to the layout's root container under the standard title bar.
 */
package com.sellevan.igo.mine.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.sellevan.igo.BaseActivity;
import com.sellevan.igo.R;
import com.sellevan.igo.mine.view.InterestingMyCreateView;

/**
 * 我的公开内容。
 */
public class MyPublicsActivity extends BaseActivity {

    private InterestingMyCreateView mInterestingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_publics);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_with_right_action);
        setTitle(R.string.title_my_public);
        bindBackEvent();

        mInterestingView = new InterestingMyCreateView(this);
        // 夜间模式切换。
        mInterestingView.setNightMode(isNightMode(), false);
        // 夜间模式 - 背景。
        if (isNightMode()) {
            int bgColor = getResources().getColor(R.color.night_color_body);
            mInterestingView.setBackgroundColor(bgColor);
        }
        mInterestingView.init();

        LinearLayout linearRoot = (LinearLayout) this.findViewById(R.id.linearRoot);
        // The view fills the root container in both directions.
        linearRoot.addView(mInterestingView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
