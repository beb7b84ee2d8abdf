/*
 * Image list variant of InterestingBaseView. initData sets the view type to "image" and the list
 * URL to the image list endpoint, then delegates to the base initData, so both fields are set
 * before the base code runs.
 */
package com.sellevan.igo.interesting.view;

import android.content.Context;
import android.util.AttributeSet;

import com.sellevan.igo.AppUrls;

public class InterestingImageView extends InterestingBaseView {
    public InterestingImageView(Context context) {
        this(context, null);
    }

    public InterestingImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void initData() {
        mViewType = "image";
        mInterestingUrl = AppUrls.getImageListUrl();
        super.initData();
    }
}
