/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which is not rebuilt: one placeholder ad, a
 * row labelled as an ad with a close mark. render() fills it (onRenderSuccess), its first
 * attachment to a window counts as shown (onADExposure), a tap on it is a click (onADClicked)
 * and a tap on the close mark closes it (onADClosed).
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressADView extends FrameLayout {

    private final NativeExpressAD.NativeExpressADListener mListener;
    private boolean mExposed;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        mListener = listener;
    }

    public void render() {
        if (getChildCount() > 0) {
            return;
        }
        TextView label = new TextView(getContext());
        label.setText("广告 AD");
        label.setGravity(Gravity.CENTER);
        label.setPadding(0, 24, 0, 24);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView close = new TextView(getContext());
        close.setText("×");
        close.setPadding(24, 24, 24, 24);
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END));
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onADClicked(NativeExpressADView.this);
            }
        });
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                mListener.onADClosed(NativeExpressADView.this);
            }
        });
        mListener.onRenderSuccess(this);
        if (getWindowToken() != null) {
            expose();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getChildCount() > 0) {
            expose();
        }
    }

    private void expose() {
        if (!mExposed) {
            mExposed = true;
            mListener.onADExposure(this);
        }
    }

    public void destroy() {
        removeAllViews();
    }

    public AdData getBoundData() {
        return new AdData();
    }

    /** No video plays in a placeholder, so the listener is never called. */
    public void setMediaListener(NativeExpressMediaListener listener) {
    }

    /** What the ad shows; a placeholder is always a text-and-image ad (pattern type 1). */
    public static class AdData {
        public int getAdPatternType() {
            return 1;
        }
    }
}
