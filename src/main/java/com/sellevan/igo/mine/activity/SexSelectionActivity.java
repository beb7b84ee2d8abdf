/*
 * Offers a two-item gender choice on the shared single-selection screen and saves the choice. init
 * reads the current gender from the input1 extra and pre-checks the matching item. selected maps
 * the tapped label to 1 or 0 and posts it as the gender field once ServerInit connects. On
 * success, it closes the screen and returns the code as text.
 */
package com.sellevan.igo.mine.activity;

import android.content.Intent;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.sellevan.common.activity.CommonSingleSelectionActivity;
import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.AppUrls;
import com.sellevan.igo.R;
import com.sellevan.igo.ServerInit;
import com.sellevan.igo.UIThread;
import com.sellevan.igo.http.IgoHttpJSONObjectCallback;
import com.sellevan.igo.http.IgoServerInitCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 性别选择。
 *
 */
public class SexSelectionActivity extends CommonSingleSelectionActivity {

    @Override
    protected void init() {
        super.init();

        setTitle(R.string.text_sex);

        // Stays -1 when the extra is missing or is not a number, so neither item starts checked;
        // an input of 1 checks 男, and 0 checks 女.
        int sex = -1;
        Intent intent = this.getIntent();
        if ( intent.hasExtra("input1") ) {
            try {
                sex = Integer.parseInt(intent.getStringExtra("input1"));
            } catch ( Exception e ) {
                // ignore.
            }
        }

        this.addItem("男", 1 == sex);
        this.addItem("女", 0 == sex);
    }

    @Override
    protected void selected(RadioButton rb) {
        showTransLoading();

        // Only the 男 label maps to 1; any other label maps to 0.
        final int sex = "男".equals(rb.getText()) ? 1 : 0;

        ServerInit.connect(new IgoServerInitCallback(true) {
            @Override
            public void onSucceed() {
                Map<String, Object> args = new HashMap<String, Object>();
                args.put("gender", sex);

                HttpUtils.postForm(getActivity(), AppUrls.getUserUpdateUrl(), args,
                        new IgoHttpJSONObjectCallback(R.string.hint_save_failed) {
                            @Override
                            public void onSucceeded(JSONObject jo) {
                                try {
                                    // The code goes back as a string, so 1 becomes "1", which
                                    // MyPersonalInfoActivity compares with "1".
                                    ActivityStack.finishTop(null, new String[]{"" + sex});
                                } catch ( Exception e ) {
                                    UIThread.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            toastCenter(R.string.hint_save_failed);
                                        }
                                    });
                                } finally {
                                    // Closes the overlay whether or not finishing threw.
                                    closeTransLoading();
                                }
                            }
                        });
            }
        });
    }
}
