/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which is not rebuilt: a banner that shows a
 * plain placeholder labelled as an ad instead of a served one.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BannerView extends FrameLayout {

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    /** Seconds between refreshes (0: none); the placeholder never changes, so unused. */
    public void setRefresh(int seconds) {
    }

    /** Shows the placeholder ad. */
    public void loadAD() {
        if (getChildCount() == 0) {
            TextView label = new TextView(getContext());
            label.setText("广告 AD");
            label.setGravity(Gravity.CENTER);
            label.setPadding(0, 16, 0, 16);
            addView(label);
        }
    }

    public void destroy() {
        removeAllViews();
    }
}
