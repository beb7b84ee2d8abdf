/*
 * Provides a reusable single-field text editor under a title bar with a save action, which
 * subclasses complete by overriding editDone and init. onCreate binds the EditText and a clear
 * button, shows the clear button only while there is text, and runs init. It then fills the field
 * from the "input1" intent extra. Because this prefill comes after init, it replaces any text set
 * in init but keeps the hints and length filters set there.
 */
package com.sellevan.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sellevan.igo.BaseActivity;
import com.sellevan.igo.R;

public class CommonTextEditActivity extends BaseActivity implements View.OnClickListener {
    protected EditText mContent;
    protected LinearLayout mClear;
    
    /**
     * Empty hook run when the title bar save action is tapped; subclasses typically read
     * getContent here.
     */
    protected void editDone() {}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_text_edit);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_with_right_action);        
        setTitle(R.string.title_modify);
        bindBackEvent();
        setAction(R.string.title_save, onEditDoneListener);
        
        mContent = (EditText)(findViewById(R.id.edit_content));
        mClear = (LinearLayout)(findViewById(R.id.linear_clear_content));
        mClear.setOnClickListener(this);
        // The watcher fires on every change, including the intent prefill and the clear button's
        // setText(""). The clear button's visibility therefore follows the field in each case.
        mContent.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    mClear.setVisibility(View.GONE);
                } else {
                    mClear.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        init();
        
        Intent intent = this.getIntent();
        if (intent != null) {
            if (intent.hasExtra("input1")) {
                mContent.setText(intent.getStringExtra("input1"));
            }
        }
        
    }
    
    protected void init() {
        
    }
    
    /**
     * Returns an empty string rather than null if called before onCreate has bound the field.
     */
    public String getContent() {
        if (mContent != null) {
            return mContent.getText().toString();
        } else {
            return "";
        }
    }
    
    public void setContent(String content) {
        if (mContent != null) {
            mContent.setText(content);
        }
    }
    
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.linear_clear_content:
                mContent.setText("");
                break;
            default:
                break;
        }
    }
    
    protected void setContentInputHint(String hinit) {
        if (mContent != null) {
            mContent.setHint(hinit);
        }
    }
    
    protected void setContentInputHint(int res_id) {
        if (mContent != null) {
            mContent.setHint(res_id);
        }
    }
    
    /**
     * Replaces any filters already on the field with a single length filter. With 10, typed,
     * pasted or set text past 10 characters is cut off.
     */
    protected void setContentMaxLength(int maxlength) {
        if (mContent != null) {
            mContent.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxlength)});
        }
    }
    
    View.OnClickListener onEditDoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            editDone();
        }
    };
}
