/*
 * Lets the user write a text post and send it to the server. Typing updates a remaining-character
 * hint. The publish action in the title bar and the keyboard's send key both call submit. submit
 * rejects empty text, shows a loading overlay, makes sure a server session exists, then posts the
 * session id and the content as a form; on success it toasts, hides the overlay and finishes the
 * top activity. A "require_login" reply sets mPendingSubmit and starts auto login, and the
 * LoginSuccEvent subscriber then calls submit once more.
 */
package com.sellevan.igo.interesting.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.AppUrls;
import com.sellevan.igo.BaseActivity;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.ServerInit;
import com.sellevan.igo.UIThread;
import com.sellevan.igo.eventbus.event.LoginSuccEvent;
import com.sellevan.igo.http.IgoHttpJSONObjectCallback;
import com.sellevan.igo.http.IgoServerInitCallback;
import com.sellevan.igo.utils.KeyboardViewUtils;
import com.sellevan.igo.utils.LoginUtils;
import com.sellevan.widgets.ToastShow;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class TextPublishActivity extends BaseActivity {

    private EditText mEditContent;

    private TextView mTextCountHint;

    /**
     * Rebuilds the hint on every edit as prefix, remaining count and suffix, counting down from
     * 500; with 120 characters typed the hint reads "prefix 380 suffix". Nothing here limits the
     * length, so more than 500 characters would show a negative count.
     */
    TextWatcher onTextEditCharCountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            String prefix = getString(R.string.text_new_textinteresting_char_count_prefix);
            String suffix = getString(R.string.text_new_textinteresting_char_count_suffix);


            // Reads mTextCountHint, so the watcher must not fire before onCreate has looked that
            // view up.
            mTextCountHint.setText(prefix + " " + (500 - s.length()) + " " + suffix);
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Only the send action calls submit. Returning false leaves the action unconsumed, so the
     * editor's default handling still runs.
     */
    TextView.OnEditorActionListener onContentEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                submit();
            }

            return false;
        }
    };

    View.OnClickListener onPublishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            submit();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_text_publish);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_with_right_action);
        setTitle(R.string.title_tell_jokes);
        setAction(R.string.action_publish, onPublishClickListener);
        bindBackEvent();
        KeyboardViewUtils.bindLayout(findViewById(R.id.relative_container));

        // The watcher is attached before mTextCountHint is looked up, so no text may be set on
        // this field between these lines and that lookup.
        mEditContent = (EditText) findViewById(R.id.edit_content);
        mEditContent.addTextChangedListener(onTextEditCharCountWatcher);
        mEditContent.setOnEditorActionListener(onContentEditorActionListener);

        mTextCountHint = (TextView) findViewById(R.id.text_char_count_hint);
    }

    /**
     * True only between a "require_login" failure and the next LoginSuccEvent, so a successful
     * login replays the publish once instead of requiring another tap.
     */
    private boolean mPendingSubmit = false;

    private void submit() {
        // Captured as a final value before the async calls, so the request sends the text that was
        // in the field when submit started, even if the user edits it afterwards.
        final String content = mEditContent.getText().toString();
        // TextUtils.isEmpty checks only length, so content made only of spaces passes and is sent.
        if (TextUtils.isEmpty(content)) {
            ToastShow.centerShort(getContext(), R.string.hint_content_cannot_empty);
            return;
        }

        // The overlay is closed in the success path and the "require_login" path; other failures
        // go to the callback's default onFailed.
        showTransLoading();

        // The create request carries "sid", so the session is established or confirmed first and
        // the post is built only inside onSucceed.
        ServerInit.connect(new IgoServerInitCallback(true) {

            @Override
            public void onSucceed() {
                Map<String, Object> params = new HashMap<>();
                // Read inside onSucceed so it uses the session id that ServerInit has just made
                // available.
                params.put("sid", IgoApp.getInstance().getSystemInfo().getSessionId());
                params.put("content", content);

                // The string resource is the failure hint given to the callback, which its default
                // onFailed handling uses.
                HttpUtils.postForm(getActivity(), AppUrls.getCreateTextUrl(), params, new IgoHttpJSONObjectCallback(R.string.hint_create_text_interesting_failed) {
                    @Override
                    public void onSucceeded(JSONObject result) {
                        // The toast, overlay and activity changes are wrapped in UIThread.run so
                        // they run on the UI thread.
                        UIThread.run(new Runnable() {
                            @Override
                            public void run() {
                                toastCenter(R.string.hint_create_text_interesting_succ);
                                closeTransLoading();
                                ActivityStack.finishTop(null);
                            }
                        });
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        // The overlay is closed and the flag is set before autoLogin starts, so
                        // the flag is already set when the LoginSuccEvent arrives.
                        if ("require_login".equals(code)) {
                            closeTransLoading();
                            mPendingSubmit = true;
                            LoginUtils.autoLogin(true);
                        } else {
                            super.onFailed(code, message);
                        }
                    }
                });
            }
        });
    }

    /**
     * Delivered on the UI thread, so submit runs on the UI thread here. The parked submit
     * runs once.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    public void atLoginSucceed(LoginSuccEvent e) {
        if (mPendingSubmit) {
            mPendingSubmit = false;
            submit();
        }
    }
}
