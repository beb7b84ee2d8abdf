package com.sellevan.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sellevan.appcommon.R;

/**
 * A row of five stars, the first {@link #setStarNum} of them selected. Night mode dims the row.
 * The star drawables are fixed in code; no XML attributes are read.
 */
public class StarLevelView extends LinearLayout {

    /**
     * Starts every star in the normal drawable, so a new view never shows an empty image.
     */
    private static final int STAR_COUNT = 5;

    public StarLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STAR_COUNT; i++) {
            addView(new ImageView(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        setStarNum(0);
    }

    /**
     * A num of 0 or less selects none and 5 or more selects all; 3 fills children 0 to 2.
     */
    public void setStarNum(int num) {
        for (int i = 0; i < STAR_COUNT; i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < num ? R.drawable.icon_star_selected : R.drawable.icon_star_normal);
        }
    }

    public void setNightMode(boolean nightMode) {
        setAlpha(nightMode ? 0.5f : 1f);
    }
}
