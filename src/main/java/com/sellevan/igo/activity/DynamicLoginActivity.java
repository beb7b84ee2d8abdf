/*
 * Runs an SMS-code sign-in screen: the user types a mobile number, asks for a verification code,
 * then submits the code to sign in. Asking for a code first connects through ServerInit. It then
 * RSA-encrypts the number with the exponent and modulus from the app's system info and calls the
 * code endpoint. On success a chain of background threads counts down, posting messages 1 and 2 to
 * handleMessage, which relabel the request button and disable or re-enable it. The response also
 * sets mFromMOB, which loginByDynamicCode later passes to LoginUtils, so the flag only reflects a
 * server answer once a code has been requested.
 */
package com.sellevan.igo.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.sellevan.common.MobileUtils;
import com.sellevan.common.NetRSAUtils;
import com.sellevan.common.NetUtils;
import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.AppUrls;
import com.sellevan.igo.BaseActivity;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.ServerInit;
import com.sellevan.igo.UIThread;
import com.sellevan.igo.http.IgoHttpJSONObjectCallback;
import com.sellevan.igo.http.IgoServerInitCallback;
import com.sellevan.igo.sharesdk.sms.SMSUtils;
import com.sellevan.igo.utils.LoginUtils;
import com.sellevan.widgets.ToastShow;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DynamicLoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mLoginMobile;
    private EditText mLoginVerifyCode;
    private LinearLayout mClearMobile;
    private LinearLayout mClearVerifyCode;
    private Button mGetVerifyCode;
    private Button mLoginButton;

    /**
     * Starting value of each countdown in seconds, since each tick sleeps one second; onClick
     * copies it into mCurrCountDownValue before every code request.
     */
    private int mCountDownNum = 30;
    /**
     * Seconds left in the current countdown; countdown threads decrement it and handleMessage
     * reads it to build the button label.
     */
    private int mCurrCountDownValue = 30;
    /**
     * Keeps a second countdown chain from starting while one runs. Only a successful compareAndSet
     * from false to true starts a chain, and the chain sets it back to false when it reaches zero
     * or its sleep throws.
     */
    private final AtomicBoolean mCountDownRunning = new AtomicBoolean(false);
    /**
     * Set from each code response: true when the response code matches the marker that makes
     * SMSUtils send the code from the client. It is then forwarded to
     * LoginUtils.loginByDynamicCode.
     */
    private boolean mFromMOB = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_login);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_with_right_action);
        setTitle(R.string.title_sms_login);
        bindBackEvent();

        mLoginMobile = (EditText) findViewById(R.id.edit_login_mobile);
        mClearMobile = (LinearLayout) findViewById(R.id.linear_clear_mobile);
        mClearMobile.setOnClickListener(this);
        // Shows the clear button only while the number field has text, and rechecks whether login
        // may be enabled.
        mLoginMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    mClearMobile.setVisibility(View.GONE);
                } else {
                    mClearMobile.setVisibility(View.VISIBLE);
                }
                updateLoginButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mGetVerifyCode = (Button) findViewById(R.id.btn_get_verifycode);
        mGetVerifyCode.setOnClickListener(this);

        mLoginVerifyCode = (EditText) findViewById(R.id.edit_login_verifycode);
        mClearVerifyCode = (LinearLayout) findViewById(R.id.linear_clear_verifycode);
        mClearVerifyCode.setOnClickListener(this);
        // Same pattern for the code field, so the login button also reacts to code edits.
        mLoginVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    mClearVerifyCode.setVisibility(View.GONE);
                } else {
                    mClearVerifyCode.setVisibility(View.VISIBLE);
                }
                updateLoginButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mLoginButton = (Button) findViewById(R.id.check_and_login_button);
        mLoginButton.setOnClickListener(this);

        // A number passed by the caller under "input1" is prefilled, and focus moves to the code
        // field since only the code is left to type.
        String input1 = getIntent().getStringExtra("input1");
        if (!TextUtils.isEmpty(input1)) {
            mLoginMobile.setText(input1);
            mLoginVerifyCode.requestFocus();
        }
    }

    /**
     * Login is enabled only when the number passes MobileUtils.isChineseMobile and the code field
     * is non-empty; the code's format is not checked here.
     */
    private void updateLoginButtonState() {
        boolean mobilePassed = MobileUtils.isChineseMobile(mLoginMobile.getText().toString());
        boolean verifyCodePassed = !TextUtils.isEmpty(mLoginVerifyCode.getText().toString());
        mLoginButton.setEnabled(mobilePassed && verifyCodePassed);
    }

    /**
     * Each call runs one tick on a new thread: post message 1 with the current value, sleep one
     * second, decrement, then post message 2 at zero or recurse for the next tick. Starting from
     * 30, the label shows 30 down to 1, and message 2 follows the tick that reaches 0, about 30
     * seconds after the start.
     */
    private void startGetVerifyCodeCountDown() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Once the activity is finishing, no further ticks or messages are scheduled.
                if (isFinishing()) {
                    return;
                }

                sendEmptyMessage(1);

                try {
                    Thread.sleep(1000);
                    mCurrCountDownValue -= 1;

                    if (mCurrCountDownValue == 0) {
                        mCountDownRunning.set(false);
                        sendEmptyMessage(2);
                    } else {
                        startGetVerifyCodeCountDown();
                    }
                } catch (Exception e) {
                    // Clears the flag so a later successful request can start a new countdown.
                    mCountDownRunning.set(false);
                }

            }
        }).start();
    }

    /**
     * needShowLoading is false on the internal retry; the first call's loading indicator is not
     * closed on that path, so it stays visible.
     */
    private void getDynamicLoginVerifyCode(final String mobile, final boolean needShowLoading) {
        if (needShowLoading) {
            showTransLoading();
        }

        ServerInit.connect(new IgoServerInitCallback(true) {
            @Override
            public void onSucceed() {
                // The exponent and modulus are read from the app's system info after
                // ServerInit.connect reports success.
                final String encryptMobile = NetRSAUtils.encrypt(IgoApp.getInstance().getSystemInfo().getRsaExponent(),
                        IgoApp.getInstance().getSystemInfo().getRsaModulus(),
                        mobile);

                Map<String, String> params = new HashMap<>();
                params.put("mobile", encryptMobile);
                HttpUtils.getJSONObject(getActivity(), AppUrls.getDynamicSigninCodeUrl(), params, new IgoHttpJSONObjectCallback() {
                    @Override
                    public void onSucceeded(JSONObject resultJson) {
                        try {
                            String code = resultJson.getString("code");
                            // For the marker code, the SMS is sent through SMSUtils on the UI
                            // thread via UIThread.run.
                            if ("mob.com".equals(code)) {
                                mFromMOB = true;
                                UIThread.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        SMSUtils.sendChineseSms(getContext(), mobile);
                                    }
                                });
                            } else {
                                mFromMOB = false;
                            }

                            // Only the first successful request starts a chain. A request made
                            // while one runs has already reset mCurrCountDownValue in onClick, so
                            // the running chain restarts from the full value.
                            if (mCountDownRunning.compareAndSet(false, true)) {
                                startGetVerifyCodeCountDown();
                            }
                        } catch (Exception e) {
                            // Any exception while handling the response shows the failure hint;
                            // the finally block closes the loading indicator on both paths.
                            toastCenter(R.string.hint_get_verifycode_exp);
                        } finally {
                            closeTransLoading();
                        }
                    }

                    @Override
                    public void onFailed(final String state, final String hint) {
                        // On require_rsa_key the session id is cleared and the whole request,
                        // ServerInit.connect included, is repeated on a new thread without a
                        // second loading indicator.
                        if ("require_rsa_key".equals(state)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    IgoApp.getInstance().getSystemInfo().setSessionId(null);
                                    getDynamicLoginVerifyCode(mobile, false);
                                }
                            }).start();
                        } else {
                            super.onFailed(state, hint);
                        }
                    }
                });
            }
        });
    }

    /**
     * The button stays disabled while the request runs so it cannot be sent twice. Each failure
     * path re-enables it on the UI thread, while success returns RESULT_OK and finishes the
     * activity.
     */
    private void loginByDynamicCode() {
        mLoginButton.setEnabled(false);
        showTransLoading();

        String verifyCode = mLoginVerifyCode.getText().toString().trim();
        LoginUtils.loginByDynamicCode(mLoginMobile.getText().toString().trim(), verifyCode, mFromMOB, new LoginUtils.LoginCallback() {
            @Override
            public void onSucceed() {
                closeTransLoading();
                setResult(RESULT_OK);
                ActivityStack.finishTop(getActivity());
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                closeTransLoading();
                // An empty server message falls back to the generic login-failed string.
                final String hintText = TextUtils.isEmpty(errorMsg) ? getString(R.string.hint_login_failed) : errorMsg;
                UIThread.run(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(hintText)) {
                            toastCenter(hintText);
                        }
                        mLoginButton.setEnabled(true);
                    }
                });
            }

            @Override
            public void onNetworkDisconnected(NetUtils.NetState state) {
                closeTransLoading();
                UIThread.run(new Runnable() {
                    @Override
                    public void run() {
                        toastCenter(R.string.hint_network_unconnect);
                        mLoginButton.setEnabled(true);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_get_verifycode:
                // An empty number shows a hint; otherwise the countdown value is reset to
                // mCountDownNum before the request.
                String mobile = mLoginMobile.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    ToastShow.centerShort(getContext(), R.string.hint_please_input_mobile);
                } else {
                    mCurrCountDownValue = mCountDownNum;
                    getDynamicLoginVerifyCode(mobile, true);
                }
                break;
            case R.id.check_and_login_button:
                loginByDynamicCode();
                break;
            case R.id.linear_clear_mobile:
                mLoginMobile.setText("");
                break;
            case R.id.linear_clear_verifycode:
                mLoginVerifyCode.setText("");
                break;
        }
    }

    /**
     * Returns true for every message, including ones other than 1 and 2.
     */
    @Override
    public boolean handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                // With mCurrCountDownValue at 12, the format string's placeholder receives 12.
                String countdownText = String.format(getString(R.string.text_countdown_verifycode), mCurrCountDownValue);
                mGetVerifyCode.setText(countdownText);
                mGetVerifyCode.setEnabled(false);
                break;
            case 2:
                mGetVerifyCode.setText(R.string.caption_get_verifycode);
                mGetVerifyCode.setEnabled(true);
                break;
        }
        return true;
    }
}
