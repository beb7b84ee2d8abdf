/*
 * Plays a short "like" animation in a popup placed over an anchor view. The PopupWindow and its
 * Animation are statics, each built on first use and reused afterwards. Every call moves the popup
 * over the new anchor and restarts the animation, and the animation's end listener dismisses the
 * popup.
 */
package com.sellevan.igo.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.sellevan.common.DisplayUtils;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;

public class PopupAnim {
    private static PopupWindow sZoomIncOneWin;
    private static Animation sZoomIncOneAnim;
    public static void zoomIncOne(Context context, View view) {
        if (sZoomIncOneWin == null) {
            View workView = LayoutInflater.from(IgoApp.getContext()).inflate(R.layout.view_like_anim, null);
            sZoomIncOneWin = new PopupWindow(workView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
            sZoomIncOneWin.setBackgroundDrawable(new BitmapDrawable());
            sZoomIncOneWin.setOutsideTouchable(true);
            sZoomIncOneWin.setFocusable(true);
            sZoomIncOneWin.update();
        }

        // Center the popup horizontally above the anchor view
        int xoff = (view.getWidth() - DisplayUtils.dp2px(context, 50)) / 2;
        int yoff = 0 - (view.getHeight() + DisplayUtils.dp2px(context, 50));
        sZoomIncOneWin.showAsDropDown(view, xoff, yoff);

        // The listener is attached once and reads the static window, so it always dismisses the
        // single shared popup.
        if (sZoomIncOneAnim == null) {
            sZoomIncOneAnim = AnimationUtils.loadAnimation(context, R.anim.like_zoomout_hide);
            sZoomIncOneAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (sZoomIncOneWin != null) {
                        sZoomIncOneWin.dismiss();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        View content = sZoomIncOneWin.getContentView();
        // Clearing first makes a quick repeat call restart the animation from its beginning.
        content.clearAnimation();
        content.startAnimation(sZoomIncOneAnim);
    }
}
