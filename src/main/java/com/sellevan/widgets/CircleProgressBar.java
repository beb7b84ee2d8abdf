/*
 * Draws a ring, a clockwise progress arc starting at the top, and a centred whole-number
 * percentage. The drawing fits the view's smaller side. The setters that change max and progress
 * share the view's lock with onDraw, so one frame never mixes an old max with a new progress.
 */
package com.sellevan.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress bar: a background ring, the progress as an arc from the top clockwise, and the
 * percentage in the middle. Defaults live in code; no XML attributes are read. The setters may be
 * called off the UI thread (they use postInvalidate).
 */
public class CircleProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    /** 0 (transparent) draws no ring. */
    private int mCircleColor = Color.LTGRAY;
    private int mProgressColor = Color.rgb(0x33, 0x99, 0xff);
    private int mTextColor = Color.rgb(0x33, 0x99, 0xff);
    /** Pixels. */
    private float mTextSize = 27;
    /**
     * A 3 dp stroke converted to pixels in the constructor; at density 2 it is 6 px.
     */
    private float mCircleWidth;
    /**
     * Kept at 1 or more by setMax, so the divisions in onDraw never divide by zero.
     */
    private int mMax = 100;
    private int mProgress = 0;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCircleWidth = 3 * context.getResources().getDisplayMetrics().density;
    }

    public synchronized void setMax(int max) {
        mMax = Math.max(1, max);
        // Lowering max pulls the current progress down to it; with progress 80, setMax(50) leaves
        // 50.
        mProgress = Math.min(mProgress, mMax);
        postInvalidate();
    }

    /**
     * Clamped to 0..max.
     */
    public synchronized void setProgress(int progress) {
        // With max 100, -5 becomes 0 and 150 becomes 100.
        mProgress = Math.max(0, Math.min(progress, mMax));
        postInvalidate();
    }

    public void setCricleColor(int color) {
        mCircleColor = color;
        postInvalidate();
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        postInvalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        postInvalidate();
    }

    public void setTextSize(float size) {
        mTextSize = size;
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Pulled in by half the stroke so the ring stays inside the view; a 100x80 view with a 6
        // px stroke gives a radius of 40 - 3 = 37.
        float radius = Math.min(cx, cy) - mCircleWidth / 2;
        if (radius <= 0) {
            return;
        }

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mCircleWidth);
        if (Color.alpha(mCircleColor) != 0) {
            mPaint.setColor(mCircleColor);
            canvas.drawCircle(cx, cy, radius, mPaint);
        }

        mPaint.setColor(mProgressColor);
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Progress 25 of 100 sweeps 360 * 25 / 100 = 90 degrees, starting at -90, which is the top
        // of the circle.
        canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(0);
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mTextSize);
        // The long math stops 100 * progress from overflowing, and the result is cut down rather
        // than rounded: 1 of 3 shows "33%".
        String text = (int) (100L * mProgress / mMax) + "%";
        float textWidth = mPaint.measureText(text);
        // Subtracting half of ascent plus descent centres the text's glyphs on cy.
        canvas.drawText(text, cx - textWidth / 2, cy - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
    }
}
