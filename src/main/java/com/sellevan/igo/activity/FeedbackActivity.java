/*
 * Collects feedback text plus an email and a QQ value, and posts them as a form after connecting
 * through ServerInit. Both the title-bar action and the keyboard's send action submit. Submitting
 * needs non-empty content and at least one of the two contact fields. If the server answers
 * require_login, the screen records a pending submit and starts an automatic login. It resubmits
 * when a LoginSuccEvent arrives through the event bus. A watcher shows how many of 200 characters
 * remain, and each contact field's clear button is visible only while that field holds text.
 */
package com.sellevan.igo.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.AppUrls;
import com.sellevan.igo.BaseActivity;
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

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEditContent;
    private TextView mTextCountHint;
    private EditText mEditEmail;
    private EditText mEditQQ;
    private LinearLayout mClearEmail;
    private LinearLayout mClearQQ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_with_right_action);
        setTitle(R.string.title_feedback);
        setAction(R.string.action_submit, onSubmitClickListener);
        bindBackEvent();
        KeyboardViewUtils.bindLayout(findViewById(R.id.relative_container));

        mEditContent = (EditText) findViewById(R.id.edit_feedback_content);
        mEditContent.addTextChangedListener(onTextEditCharCountWatcher);
        mEditContent.setOnEditorActionListener(onContentEditorActionListener);
        mTextCountHint = (TextView) findViewById(R.id.text_char_count_hint);

        mEditEmail = (EditText) findViewById(R.id.edit_email);
        mClearEmail = (LinearLayout) findViewById(R.id.linear_clear_email);
        mClearEmail.setOnClickListener(this);
        // Shows the email clear button only while the email field has text.
        mEditEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    mClearEmail.setVisibility(View.GONE);
                } else {
                    mClearEmail.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEditQQ = (EditText) findViewById(R.id.edit_qq);
        mClearQQ = (LinearLayout) findViewById(R.id.linear_clear_qq);
        mClearQQ.setOnClickListener(this);
        // Same visibility rule for the QQ field's clear button.
        mEditQQ.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    mClearQQ.setVisibility(View.GONE);
                } else {
                    mClearQQ.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Shows 200 minus the current length between the prefix and suffix strings; with 150
     * characters typed it reads prefix, 50, suffix.
     */
    TextWatcher onTextEditCharCountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String countPrefix = getString(R.string.text_new_textinteresting_char_count_prefix);
            String countSuffix = getString(R.string.text_new_textinteresting_char_count_suffix);
            mTextCountHint.setText(countPrefix + " " + (200 - s.length()) + " " + countSuffix);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    View.OnClickListener onSubmitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submit();
        }
    };

    /**
     * Set when a submit is rejected with require_login; atLoginSucceed resubmits only while it is
     * true.
     */
    private boolean mPendingSubmit = false;

    /**
     * Returning false lets the editor's default handling of the action continue after a send
     * action triggers submit.
     */
    TextView.OnEditorActionListener onContentEditorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                submit();
            }
            return false;
        }
    };

    /**
     * Checks run in order: empty content shows one hint, then both contact fields empty shows
     * another; either contact alone is enough. Text is not trimmed, so whitespace counts as
     * content.
     */
    private void submit() {
        final String content = mEditContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastShow.centerShort(getContext(), R.string.hint_content_cannot_empty);
        } else {
            final String email = mEditEmail.getText().toString();
            final String qq = mEditQQ.getText().toString();
            if (TextUtils.isEmpty(email) && TextUtils.isEmpty(qq)) {
                ToastShow.centerShort(getContext(), R.string.hint_email_or_qq_cannot_empty);
            } else {
                showTransLoading();

                ServerInit.connect(new IgoServerInitCallback(true) {
                    @Override
                    public void onSucceed() {
                        // Values are sent as typed; an empty email or QQ goes as an empty string.
                        Map<String, Object> params = new HashMap<>();
                        params.put("content", content);
                        params.put("email", email);
                        params.put("qq", qq);

                        HttpUtils.postForm(getActivity(), AppUrls.getNewFeedbackUrl(), params, new IgoHttpJSONObjectCallback(R.string.hint_submit_failed) {
                            @Override
                            public void onSucceeded(JSONObject resultJson) {
                                // Success toasts, closes the loading indicator and finishes the
                                // top activity, all on the UI thread.
                                UIThread.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        toastCenter(R.string.hint_submit_succ);
                                        closeTransLoading();
                                        ActivityStack.finishTop(null);
                                    }
                                });
                            }

                            @Override
                            public void onFailed(String state, String hint) {
                                // A require_login answer closes loading, marks the submit pending
                                // and calls LoginUtils.autoLogin(true); the resubmit happens in
                                // atLoginSucceed once login succeeds. Other failures use the base
                                // callback's handling.
                                if ("require_login".equals(state)) {
                                    closeTransLoading();
                                    mPendingSubmit = true;
                                    LoginUtils.autoLogin(true);
                                } else {
                                    super.onFailed(state, hint);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the two clear buttons are routed here; submit has its own listeners.
        switch (view.getId()) {
            case R.id.linear_clear_email:
                mEditEmail.setText("");
                break;
            case R.id.linear_clear_qq:
                mEditQQ.setText("");
                break;
        }
    }

    /**
     * ThreadMode.ASYNC delivers the event off the main thread, so a pending submit restarts from a
     * background thread.
     */
    @Subscriber(mode = ThreadMode.ASYNC)
    public void atLoginSucceed(LoginSuccEvent data) {
        if (mPendingSubmit) {
            submit();
        }
    }
}
