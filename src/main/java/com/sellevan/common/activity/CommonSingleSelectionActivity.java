/*
 * Shows a dialog-like selection screen: a dimmed backdrop holding a titled RadioGroup that
 * subclasses fill through addItem, normally from their init hook. onCreate calls that hook only
 * after the views are bound. Each row is a styled RadioButton, set off from the previous row by a
 * one-pixel line, with day or night resources chosen by isNightMode. A user tap reaches the
 * subclass through selected. A preselection made inside addItem is kept from reaching it by the
 * mChangedFromAdd flag. Tapping the backdrop closes the top activity, and entry and exit both
 * fade.
 */
package com.sellevan.common.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellevan.common.DisplayUtils;
import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.BaseActivity;
import com.sellevan.igo.R;

public class CommonSingleSelectionActivity extends BaseActivity {
    private RadioGroup mGroup;
    private TextView mTitle;
    
    /**
     * A null or empty title hides the title view instead of leaving a blank line; otherwise the
     * text is set with a theme color. mTitle must already be bound, so this only works after
     * initViews has run in onCreate.
     */
    @Override
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setText(title);
            if (!isNightMode()) {
                mTitle.setTextColor(this.getResources().getColor(R.color.day_color_nickname_and_time_text));
            } else {
                mTitle.setTextColor(this.getResources().getColor(R.color.night_color_nickname_and_time_text));
            }
            mTitle.setVisibility(View.VISIBLE);
        }
    }
    
    
    /**
     * setCompoundDrawables draws with whatever bounds the drawable already has, so each selector
     * gets bounds of its own minimum width and height before it is returned.
     */
    private Drawable getRadioDrawable() {
        Drawable drawable = null;
        if (!isNightMode()) {
            drawable = this.getResources().getDrawable(R.drawable.selector_radio_button_day);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        } else {
            drawable = this.getResources().getDrawable(R.drawable.selector_radio_button_night);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        return drawable;
    }
    
    /**
     * True only while addItem checks a button itself, so the change listener can tell that check
     * apart from a user tap.
     */
    private boolean mChangedFromAdd = false;
    public void addItem(String name) {
        addItem(name, false);
    }
    public void addItem(String name, boolean selected) {
        // A separator goes before every item except the first, so n items give n-1 lines. These
        // lines are children of the same group as the buttons.
        if (mGroup.getChildCount() > 0) {
            LinearLayout splitLine = new LinearLayout(getContext());
            splitLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            if (!isNightMode()) {
                splitLine.setBackgroundColor(getResources().getColor(R.color.day_color_nickname_and_time_text));
            } else {
                splitLine.setBackgroundColor(getResources().getColor(R.color.night_color_nickname_and_time_text));
            }
            mGroup.addView(splitLine);
        }
        final RadioButton item = new RadioButton(getContext());
        // A transparent button drawable hides the standard radio circle, so only the right-hand
        // selector shows the checked state.
        item.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        item.setCompoundDrawablePadding(DisplayUtils.dp2px(getContext(), 10));
        item.setCompoundDrawables(null, null, getRadioDrawable(), null);
        if (!isNightMode()) {
            item.setBackgroundResource(R.drawable.selector_radio_background_day);
        } else {
            item.setBackgroundResource(R.drawable.selector_radio_background_night);
        }
        item.setTextSize(17);
        if (!isNightMode()) {
            item.setTextColor(getResources().getColor(R.color.day_color_interesting_text));
        } else {
            item.setTextColor(getResources().getColor(R.color.night_color_interesting_text));
        }
        item.setText(name);
        item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(getContext(), 50)));
        int padding = DisplayUtils.dp2px(getContext(), 4);
        item.setPadding(padding, 0, padding, 0);
        mGroup.addView(item);
        // RadioGroup gives a child added without an id a generated one, which is what lets check
        // use item.getId() here. check fires the listener synchronously, so the flag is raised
        // just around that call.
        if (selected) {
            mChangedFromAdd = true;
            mGroup.check(item.getId());
            mChangedFromAdd = false;
        }
    }
    RadioGroup.OnCheckedChangeListener onRadioGroupCheckChangedListener = new RadioGroup.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Checks made by addItem return here, so selected runs only for user choices. An
            // exception from the cast or from selected is caught, and the listener returns
            // normally.
            if (mChangedFromAdd) {
                return;
            }
            try {
                RadioButton item = (RadioButton)(group.findViewById(checkedId));
                selected(item);
            } catch (Exception e) {
            }
        }
    };
    
    /**
     * Empty hook that subclasses override to react to the button the user checked.
     */
    protected void selected(RadioButton item) {}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        noTitle();
        noApplyDefaultTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_single_selection);
        // initViews must run before init, so subclass code that adds items or sets the title finds
        // mGroup and mTitle already bound.
        initViews();
        overridePendingTransition(R.anim.fade_in, 0);
        init();
        
    }
    private void initViews() {
        mTitle = (TextView)(this.findViewById(R.id.text_title));
        
        mGroup = (RadioGroup)(this.findViewById(R.id.radio_items));
        mGroup.setOnCheckedChangeListener(onRadioGroupCheckChangedListener);
        
        RelativeLayout background = (RelativeLayout)(this.findViewById(R.id.relative_container));
        LinearLayout content = (LinearLayout)(this.findViewById(R.id.linear_content));
        if (!isNightMode()) {
            // Night mode uses a higher alpha, so the backdrop dims the screen more.
            background.setBackgroundColor(Color.parseColor("#80000000"));
            content.setBackgroundResource(R.drawable.shape_common_single_selection_background_day);
        } else {
            background.setBackgroundColor(Color.parseColor("#BB000000"));
            content.setBackgroundResource(R.drawable.shape_common_single_selection_background_night);
        }
        background.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ActivityStack.finishTop(null);
            }
        });
    }
    
    /**
     * The fade-out is set after super.finish and replaces the default close animation, matching
     * the fade-in set in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }
    
    /**
     * Empty hook run at the end of onCreate, after the views are bound, where subclasses set the
     * title and add items.
     */
    protected void init() {}
}
