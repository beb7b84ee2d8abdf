/*
 * Edits the signature on the shared text-edit screen: init sets the title and the input hint, and
 * limits the text to 30 characters. editDone first sets up the session through ServerInit, then
 * posts the text as the creed form field to the user update URL. On success, finishTop closes the
 * editor and hands the text back, and MyPersonalInfoActivity reads it from the output1 extra.
 */
package com.sellevan.igo.mine.activity;

import com.alibaba.fastjson.JSONObject;
import com.sellevan.common.activity.CommonTextEditActivity;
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
 * 签名编辑。
 *
 */
public class SignatureEditActivity extends CommonTextEditActivity {

    @Override
    protected void init() {
        super.init();

        setTitle(R.string.title_signature);
        this.setContentInputHint(R.string.edit_hint_input_signature);
        this.setContentMaxLength(30);
    }

    @Override
    protected void editDone() {
        showTransLoading();

        ServerInit.connect(new IgoServerInitCallback(true) {
            @Override
            public void onSucceed() {
                Map<String, Object> args = new HashMap<String, Object>();
                args.put("creed", getContent());

                HttpUtils.postForm(getActivity(), AppUrls.getUserUpdateUrl(), args,
                        new IgoHttpJSONObjectCallback(R.string.hint_save_failed) {
                            @Override
                            public void onSucceeded(JSONObject jo) {
                                try {
                                    // If finishing throws, a save-failure toast is posted to the
                                    // UI thread; the finally block closes the loading overlay
                                    // either way.
                                    ActivityStack.finishTop(null, new String[]{getContent()});
                                } catch ( Exception e ) {
                                    UIThread.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            toastCenter(R.string.hint_save_failed);
                                        }
                                    });
                                } finally {
                                    closeTransLoading();
                                }
                            }
                        });
            }
        });
    }
}
