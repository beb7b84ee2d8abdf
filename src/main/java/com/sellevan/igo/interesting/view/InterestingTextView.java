/*
 * Text list variant of InterestingBaseView. initData sets the view type to "text" and the list URL
 * to the text list endpoint, then delegates to the base initData, so both fields are set before
 * the base code runs.
 */
package com.sellevan.igo.interesting.view;

import android.content.Context;
import android.util.AttributeSet;

import com.sellevan.igo.AppUrls;

public class InterestingTextView extends InterestingBaseView {
    public InterestingTextView(Context context) {
        this(context, null);
    }

    public InterestingTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void initData() {
        mViewType = "text";
        mInterestingUrl = AppUrls.getTextListUrl();
        super.initData();
    }
}
