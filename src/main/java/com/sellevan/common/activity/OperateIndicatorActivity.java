/*
 * Shows a hint screen with no transition animations. Tapping its confirm button records, for the
 * current user, that the hint was shown, then closes the screen.
 */
package com.sellevan.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.BaseActivity;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.utils.ConfigUtils;

public class OperateIndicatorActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        noTitle();
        noApplyDefaultTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operate_indicator);
        Button knownButton = (Button)(this.findViewById(R.id.button_i_known));
        knownButton.setOnClickListener(this);
        overridePendingTransition(0, 0);
    }
    
    /**
     * Clears the exit animation, just as onCreate clears the entry one.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.button_i_known:
                // The flag is stored under the current user's id with the key
                // "operate_hint_showed", so it is kept per user. getUserInfo must return a user
                // here.
                ConfigUtils.setProperty(IgoApp.getInstance().getUserInfo().getId(), "operate_hint_showed", true);
                ActivityStack.finishTop(null);
                break;
            default:
                break;
        }
    }
    
}
