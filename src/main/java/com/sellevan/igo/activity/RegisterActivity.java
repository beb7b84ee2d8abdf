/*
 * Collects a mobile number and asks the server for a verification code, either for a new account
 * or, when the "input1" extra is "1", for a password reset. A button tap checks the number,
 * disables the button and calls getRegisterVerifyCode or getForgetPassVerifyCode. Each of these
 * first runs ServerInit.connect, then RSA-encrypts the number with the exponent and modulus from
 * the app's system info and sends it. On success SetPasswordActivity is opened for a result, and a
 * RESULT_OK back from it makes this screen return RESULT_OK and finish. Every failure path
 * re-enables the button except "require_rsa_key", which clears the session id and retries on a new
 * thread.
 */
package com.sellevan.igo.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellevan.common.MobileUtils;
import com.sellevan.common.NetRSAUtils;
import com.sellevan.common.NetUtils;
import com.sellevan.common.activity.WebActivity;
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
import com.sellevan.widgets.MessageDialog;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mRegisterProtocol;
    private LinearLayout mClearMobile;
    private TextView mRegisterDesc;
    private EditText mLoginMobile;
    private Button mRegisterButton;
    /**
     * Raw "input1" extra. Only the exact string "1" selects password-reset mode, and any other
     * value, null included, selects registration. It is also handed on unchanged to
     * SetPasswordActivity.
     */
    private String mIsGetPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Sets the window's custom title to the title-bar layout that has a right action area.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_with_right_action);

        mRegisterProtocol = (LinearLayout) findViewById(R.id.linear_register_protocol);
        mRegisterDesc = (TextView) findViewById(R.id.text_register_desc);

        mIsGetPassword = getIntent().getStringExtra("input1");
        // In reset mode the protocol row and the description are hidden. The user-agreement link
        // gets its click listener only in the else branch, so its case in onClick is reached only
        // during registration.
        if ("1".equals(mIsGetPassword)) {
            setTitle(R.string.title_getpassword);

            mRegisterProtocol.setVisibility(View.GONE);
            mRegisterDesc.setVisibility(View.GONE);
        } else {
            setTitle(R.string.title_register);

            ((TextView) findViewById(R.id.text_user_protocol)).setOnClickListener(this);
        }

        bindBackEvent();

        mLoginMobile = (EditText) findViewById(R.id.edit_login_mobile);
        mClearMobile = (LinearLayout) findViewById(R.id.linear_clear_mobile);
        mClearMobile.setOnClickListener(this);
        // Re-evaluated on every edit: the clear control is shown only while the field has text,
        // and the button state is recomputed so it follows the current number.
        mLoginMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    mClearMobile.setVisibility(View.GONE);
                } else {
                    mClearMobile.setVisibility(View.VISIBLE);
                }

                updateRegisterButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mRegisterButton = (Button) findViewById(R.id.register_button);
        mRegisterButton.setOnClickListener(this);

        // Prefills the number from the "input2" extra. The watcher is attached above, so setText
        // here also updates the clear control.
        String mobile = getIntent().getStringExtra("input2");
        if (!TextUtils.isEmpty(mobile)) {
            mLoginMobile.setText(mobile);
            updateRegisterButtonState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The button is enabled only while MobileUtils.isChineseMobile accepts the field's full
     * current text. An empty field therefore leaves it in whatever state that check gives for "".
     */
    private void updateRegisterButtonState() {
        mRegisterButton.setEnabled(MobileUtils.isChineseMobile(mLoginMobile.getText().toString()));
    }

    //加密手机号，并请求注册验证码。
    private void getRegisterVerifyCode(final String mobile, final boolean isFirstRequest) {
        // Only the first call shows the loading overlay. The require_rsa_key retry passes false,
        // so the overlay shown by the first call stays up and is not opened a second time.
        if (isFirstRequest) {
            showTransLoading();
        }

        // The encryption and the request run only inside onSucceed, so the RSA exponent and
        // modulus are read from the system info after the connect step has completed.
        ServerInit.connect(new IgoServerInitCallback(true) {
            @Override
            public void onSucceed() {
                //加密手机号码。
                String encryptMobile = NetRSAUtils.encrypt(
                        IgoApp.getInstance().getSystemInfo().getRsaExponent(),
                        IgoApp.getInstance().getSystemInfo().getRsaModulus(),
                        mobile);
                // The request carries a single parameter, the encrypted number, so the plain
                // number is not put in the request.
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", encryptMobile);

                HttpUtils.getJSONObject(getActivity(), AppUrls.getRegisterVerifyCodeUrl(), params,
                        new IgoHttpJSONObjectCallback(R.string.hint_get_verifycode_failed) {
                            @Override
                            public void onSucceeded(JSONObject result) {
                                // The "code" field picks the next step. If it equals the literal
                                // checked here, an SMS is requested through SMSUtils first and the
                                // same literal is passed to SetPasswordActivity. Any other value,
                                // including a missing field (null), opens SetPasswordActivity with
                                // an empty string instead.
                                String codeSource = result.getString("code");
                                if ("mob.com".equals(codeSource)) {
                                    // The work is posted with UIThread.run because it switches
                                    // activities, shows toasts and changes views.
                                    UIThread.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            // If the SMS call throws, the activity switch is
                                            // skipped and a toast is shown instead. The finally
                                            // block closes the overlay and re-enables the button
                                            // whether or not the switch happened.
                                            try {
                                                SMSUtils.sendChineseSms(getContext(), mobile);
                                                // The extras are passed in order: mode flag, plain
                                                // number, code source. onActivityResult matches this
                                                // request through
                                                // ActivityStack.getRequestCode("SetPasswordActivity").
                                                ActivityStack.switchActivityForResult(SetPasswordActivity.class,
                                                        mIsGetPassword, mobile, "mob.com");
                                            } catch (Exception e) {
                                                toastCenter(R.string.hint_get_verifycode_exp);
                                            } finally {
                                                closeTransLoading();
                                                mRegisterButton.setEnabled(true);
                                            }
                                        }
                                    });
                                } else {
                                    UIThread.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                ActivityStack.switchActivityForResult(SetPasswordActivity.class,
                                                        mIsGetPassword, mobile, "");
                                            } catch (Exception e) {
                                                toastCenter(R.string.hint_get_verifycode_exp);
                                            } finally {
                                                closeTransLoading();
                                                mRegisterButton.setEnabled(true);
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailed(String errorCode, String errorMessage) {
                                // isHandled controls whether the button is re-enabled at the end.
                                // Only the retry branch clears it, so the button stays disabled
                                // while the new attempt runs.
                                boolean isHandled = true;
                                // For this error code the dialog formats the number into
                                // hint_register_for_user_exists and offers to log in now. Its
                                // cancel button is given no label and no listener.
                                if ("user_not_exists".equals(errorCode)) {
                                    UIThread.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            String hint = getString(R.string.hint_register_for_user_exists);
                                            MessageDialog.Builder builder = new MessageDialog.Builder(getContext());
                                            builder.setCaption(R.string.app_name)
                                                    .setNightMode(isNightMode())
                                                    .setMessage(String.format(hint, mobile))
                                                    .setOkButton(R.string.caption_login_now,
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();

                                                                    // Returns RESULT_OK with switch_to_login=true and
                                                                    // the trimmed field text under "mobile", then
                                                                    // finishes this screen. This lets the caller go on
                                                                    // to login with the same number.
                                                                    Intent intent = new Intent();
                                                                    intent.putExtra("switch_to_login", true);
                                                                    intent.putExtra("mobile",
                                                                            mLoginMobile.getText().toString().trim());
                                                                    setResult(Activity.RESULT_OK, intent);
                                                                    ActivityStack.finishTop(getActivity());
                                                                }
                                                            }).setCancelButton(null, null).build().show();
                                        }
                                    });
                                } else if ("require_rsa_key".equals(errorCode)) {
                                    isHandled = false;
                                    // Runs on a new thread, clears the stored session id and calls
                                    // this method again with isFirstRequest false. Each further
                                    // require_rsa_key reply repeats the cycle.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            IgoApp.getInstance().getSystemInfo().setSessionId(null);
                                            getRegisterVerifyCode(mobile, false);
                                        }
                                    }).start();
                                } else {
                                    // Any other error code goes to the base callback's handling,
                                    // and the button is then re-enabled below.
                                    super.onFailed(errorCode, errorMessage);
                                }

                                if (isHandled) {
                                    UIThread.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            mRegisterButton.setEnabled(true);
                                        }
                                    });
                                }
                            }

                            // Connection lost during the HTTP request: the base callback reacts
                            // first, then the button is re-enabled on the UI thread.
                            @Override
                            public void onNetworkDisconnected(NetUtils.NetState netState) {
                                super.onNetworkDisconnected(netState);

                                UIThread.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRegisterButton.setEnabled(true);
                                    }
                                });
                            }
                        });
            }

            // Same handling when the connection is lost during the ServerInit.connect step, before
            // any request is sent.
            @Override
            public void onNetworkDisconnected(NetUtils.NetState netState) {
                super.onNetworkDisconnected(netState);

                UIThread.run(new Runnable() {
                    @Override
                    public void run() {
                        mRegisterButton.setEnabled(true);
                    }
                });
            }

            // A failure in the connect step re-enables the button after the base handling. No
            // request is sent in this case.
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                super.onFailed(errorCode, errorMessage);

                UIThread.run(new Runnable() {
                    @Override
                    public void run() {
                        mRegisterButton.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * Follows the same steps as getRegisterVerifyCode, but against the forget-password URL. Its
     * HTTP callback is built without a failure string resource. For "user_not_exists" it offers
     * registration instead of login and closes the overlay before showing the dialog.
     */
    private void getForgetPassVerifyCode(final String mobile, final boolean isFirstRequest) {
        if (isFirstRequest) {
            showTransLoading();
        }

        ServerInit.connect(new IgoServerInitCallback(true) {
            @Override
            public void onSucceed() {
                //加密手机号码。
                String encryptMobile = NetRSAUtils.encrypt(
                        IgoApp.getInstance().getSystemInfo().getRsaExponent(),
                        IgoApp.getInstance().getSystemInfo().getRsaModulus(),
                        mobile);
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", encryptMobile);

                // The reply follows the same "code" rules as registration: the checked literal
                // triggers the SMS call before the switch, and any other value passes an empty
                // string.
                HttpUtils.getJSONObject(getActivity(), AppUrls.getForgetPassVerifyCodeUrl(), params,
                        new IgoHttpJSONObjectCallback() {
                            @Override
                            public void onSucceeded(JSONObject result) {
                                String codeSource = result.getString("code");
                                if ("mob.com".equals(codeSource)) {
                                    UIThread.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                SMSUtils.sendChineseSms(getContext(), mobile);
                                                ActivityStack.switchActivityForResult(SetPasswordActivity.class,
                                                        mIsGetPassword, mobile, "mob.com");
                                            } catch (Exception e) {
                                                toastCenter(R.string.hint_get_verifycode_exp);
                                            } finally {
                                                closeTransLoading();
                                                mRegisterButton.setEnabled(true);
                                            }
                                        }
                                    });
                                } else {
                                    UIThread.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                ActivityStack.switchActivityForResult(SetPasswordActivity.class,
                                                        mIsGetPassword, mobile, "");
                                            } catch (Exception e) {
                                                toastCenter(R.string.hint_get_verifycode_exp);
                                            } finally {
                                                closeTransLoading();
                                                mRegisterButton.setEnabled(true);
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailed(String errorCode, String errorMessage) {
                                boolean isHandled = true;
                                if ("user_not_exists".equals(errorCode)) {
                                    // This branch closes the loading overlay directly before it
                                    // posts the dialog.
                                    closeTransLoading();
                                    UIThread.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The message is hint_forget_pass_for_no_exists_mobile
                                            // with the number formatted in. The OK button offers
                                            // to register now.
                                            String hint = getString(R.string.hint_forget_pass_for_no_exists_mobile);
                                            MessageDialog.Builder builder = new MessageDialog.Builder(getContext());
                                            builder.setCaption(R.string.app_name)
                                                    .setNightMode(isNightMode())
                                                    .setMessage(String.format(hint, mobile))
                                                    .setOkButton(R.string.caption_register_now,
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();

                                                                    Intent intent = new Intent();
                                                                    // Returns RESULT_OK with switch_to_register=true and
                                                                    // the trimmed number, so the caller can move to
                                                                    // registration with the same number.
                                                                    intent.putExtra("switch_to_register", true);
                                                                    intent.putExtra("mobile",
                                                                            mLoginMobile.getText().toString().trim());
                                                                    setResult(Activity.RESULT_OK, intent);
                                                                    ActivityStack.finishTop(getActivity());
                                                                }
                                                            }).setCancelButton(null, null).build().show();
                                        }
                                    });
                                } else if ("require_rsa_key".equals(errorCode)) {
                                    // Same retry as in registration: isHandled is cleared and, on
                                    // a new thread, the session id is cleared and this method is
                                    // called again with false.
                                    isHandled = false;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            IgoApp.getInstance().getSystemInfo().setSessionId(null);
                                            getForgetPassVerifyCode(mobile, false);
                                        }
                                    }).start();
                                } else {
                                    // Other codes fall to the base handling. isHandled stays true,
                                    // so the button is re-enabled.
                                    super.onFailed(errorCode, errorMessage);
                                }

                                if (isHandled) {
                                    UIThread.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            mRegisterButton.setEnabled(true);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onNetworkDisconnected(NetUtils.NetState netState) {
                                super.onNetworkDisconnected(netState);

                                UIThread.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRegisterButton.setEnabled(true);
                                    }
                                });
                            }
                        });
            }

            // A failure in the connect step of the reset flow re-enables the button after the base
            // handling.
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                super.onFailed(errorCode, errorMessage);
                UIThread.run(new Runnable() {
                    @Override
                    public void run() {
                        mRegisterButton.setEnabled(true);
                    }
                });
            }

            @Override
            public void onNetworkDisconnected(NetUtils.NetState netState) {
                super.onNetworkDisconnected(netState);
                UIThread.run(new Runnable() {
                    @Override
                    public void run() {
                        mRegisterButton.setEnabled(true);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_clear_mobile: {
                // Clearing the text fires the watcher, which hides the clear control and
                // recomputes the button state.
                mLoginMobile.setText("");
                break;
            }
            case R.id.text_user_protocol: {
                // Opens the user-agreement page in WebActivity with a fixed title and false as the
                // third argument.
                WebActivity.open("http://www.app.example/useragreement.xhtml", "用户协议", false);
                break;
            }
            case R.id.register_button: {
                // Both branches trim the text and validate it again before sending. Here the
                // invalid-number toast passes an extra false, while the registration branch uses
                // the one-argument form.
                if ("1".equals(mIsGetPassword)) {
                    String userMobile = mLoginMobile.getText().toString().trim();
                    if (!MobileUtils.isChineseMobile(userMobile)) {
                        //手机格式错误。
                        toastCenter(R.string.hint_invalid_mobile, false);
                        return;
                    }

                    // The button is disabled before the request to block repeated taps. For
                    // example: tap, button disabled, server answers "user_not_exists", the dialog
                    // shows and the button is enabled again.
                    mRegisterButton.setEnabled(false);
                    getForgetPassVerifyCode(userMobile, true);
                } else {
                    //检查用户手机号码是否合法。
                    String userMobile = mLoginMobile.getText().toString().trim();
                    if (!MobileUtils.isChineseMobile(userMobile)) {
                        toastCenter(R.string.hint_invalid_mobile);
                        return;
                    }

                    mRegisterButton.setEnabled(false);
                    getRegisterVerifyCode(userMobile, true);
                }
                break;
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the SetPasswordActivity request code passes this check. A
        // cancelled password screen leaves this screen open for another try.
        if (resultCode == Activity.RESULT_OK
                && requestCode == ActivityStack.getRequestCode("SetPasswordActivity")) {
            // Passes RESULT_OK on to this screen's own caller without data, then closes this
            // screen.
            setResult(Activity.RESULT_OK);
            ActivityStack.finishTop(getActivity());
        }
    }
}
