package com.sellevan.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sellevan.igo.R;

import java.lang.reflect.Field;

/**
 * Draws text twice to produce an outline. First it draws a stroke in a day or night color, then
 * the normal text color on top.
 */
public class StrokeTextView extends TextView {

    private int mDayStrokeColor;
    private int mNightStrokeColor;
    private boolean mNightMode = false;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // The indexes follow the attribute order in R.styleable.StrokeTextView. Both default
        // to color_text_day, so night mode looks the same unless a night color is set.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        try {
            mDayStrokeColor = a.getColor(R.styleable.StrokeTextView_dayStrokeColor, getResources().getColor(R.color.color_text_day));
            mNightStrokeColor = a.getColor(R.styleable.StrokeTextView_nightStrokeColor, getResources().getColor(R.color.color_text_day));
        } catch (Exception e) {

        } finally {
            // The TypedArray is recycled in finally so it is returned even when reading a color
            // throws.
            a.recycle();
        }
    }

    public void setNightMode(boolean nightMode) {
        if (mNightMode != nightMode) {
            mNightMode = nightMode;
            this.invalidate();
        }
    }

    public boolean isNightMode() {
        return mNightMode;
    }

    // Sets TextView's internal current color directly so no relayout/redraw is triggered
    private void setTextColorUseReflection(int color) {
        Field textColor = null;
        try {
            textColor = TextView.class.getDeclaredField("mCurTextColor");
            textColor.setAccessible(true);
            textColor.set(this, color);
            textColor.setAccessible(false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        Paint paint = this.getPaint();
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        // The real text color is saved before the stroke pass overwrites mCurTextColor, so the
        // second pass can restore it.
        int oldColor = getCurrentTextColor();
        if (mNightMode) {
            setTextColorUseReflection(mNightStrokeColor);
        } else {
            setTextColorUseReflection(mDayStrokeColor);
        }

        // First pass draws the stroke outline
        float width = 3;
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        paint.setFakeBoldText(true);
        // A transparent shadow color clears the shadow for the outline pass.
        paint.setShadowLayer(1, 0, 0, 0);
        super.onDraw(canvas);

        // Second pass draws the text itself in its own color on top
        setTextColorUseReflection(oldColor);
        // A width of 0 is a hairline stroke. Together with FILL_AND_STROKE this draws the glyph at
        // close to its normal size over the 3px outline.
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        paint.setFakeBoldText(false);
        paint.setShadowLayer(0, 0, 0, 0);
        super.onDraw(canvas);
    }
}
