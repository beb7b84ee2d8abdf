/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which is not rebuilt: a splash ad that shows
 * a plain placeholder labelled as an ad in the container for the time it is given, ticking each
 * second, and is dismissed then or when the skip view is clicked. All callbacks come on the
 * main looper. Given no time, it reports onNoAD.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDismissed;

    public SplashAD(final Activity activity, final ViewGroup container, final View skipView, String appId,
                    String posId, final SplashADListener listener, final int timeMs) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (timeMs <= 0) {
                    listener.onNoAD(new AdError(5004, "no ad"));
                    return;
                }
                TextView label = new TextView(activity);
                label.setText("广告 AD");
                label.setGravity(Gravity.CENTER);
                label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                });
                container.addView(label, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (skipView != null) {
                    skipView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss(listener);
                        }
                    });
                }
                listener.onADPresent();
                listener.onADExposure();
                tick(listener, SystemClock.uptimeMillis() + timeMs);
            }
        });
    }

    private void tick(final SplashADListener listener, final long end) {
        long left = end - SystemClock.uptimeMillis();
        if (mDismissed) {
            return;
        }
        if (left <= 0) {
            dismiss(listener);
            return;
        }
        listener.onADTick(left);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tick(listener, end);
            }
        }, Math.min(1000, left));
    }

    private void dismiss(SplashADListener listener) {
        if (!mDismissed) {
            mDismissed = true;
            listener.onADDismissed();
        }
    }
}
