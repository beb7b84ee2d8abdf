/*
 * Video list variant of InterestingBaseView. initData sets the view type to "video" and the list
 * URL to the video list endpoint, then delegates to the base initData, so both fields are set
 * before the base code runs.
 */
package com.sellevan.igo.interesting.view;

import android.content.Context;
import android.util.AttributeSet;

import com.sellevan.igo.AppUrls;

public class InterestingVideoView extends InterestingBaseView {
    public InterestingVideoView(Context context) {
        this(context, null);
    }

    public InterestingVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void initData() {
        mViewType = "video";
        mInterestingUrl = AppUrls.getVideoListUrl();
        super.initData();
    }
}
