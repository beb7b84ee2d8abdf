/*
 * Drives the screen where a user enters an SMS verification code and a new password twice, either
 * to register the mobile number passed in or to reset its password, chosen by the "input1" extra.
 * Every code request or submit first runs ServerInit.connect, then RSA-encrypts the mobile (and
 * passwords) with the exponent and modulus held in IgoApp's system info and posts a form. On error
 * code "require_rsa_key" each request clears the session id and reruns itself on a new thread
 * without reopening the loading box. A self-restarting background thread counts the code button
 * down through handleMessage. mFromMOB is shared state: seeded from the intent, overwritten by
 * each code response and sent as "frommob" on submit.
 */
package com.sellevan.igo.activity;

import android.content.DialogInterface;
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
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellevan.common.NetRSAUtils;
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
import com.sellevan.igo.sharesdk.sms.SMSUtils;
import com.sellevan.widgets.MessageDialog;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;

/**
 * 设置密码（用于注册） 和 找回密码<br>
 */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * True only when the "input1" extra is exactly "1"; it selects the reset path over
	 * registration both for the done action and for the code button.
	 */
	private boolean mIsGetPassword = false;
	/**
	 * Read from the "input2" extra; it is shown on screen and encrypted into every request this
	 * screen sends.
	 */
	private String mMobile = null;
	private EditText mVerifyCode;
	private EditText mPassword;
	private EditText mPassword2;
	private Button mGetVerifyCode;
	private LinearLayout mClearVerifyCode;
	private LinearLayout mClearPassword;
	private LinearLayout mClearPassword2;

	/**
	 * When true, both submit requests add "frommob"=true. It starts from the "input3" extra and is
	 * then replaced by the "code" field of each successful verification-code response.
	 */
	private boolean mFromMOB = false;// 是否来自MOB系统

	// 获取验证码的倒计时时间
	private int mCountDownNum = 30;
	/**
	 * Decremented once per second by the countdown thread and shown on the code button; the code
	 * button resets it to mCountDownNum before each new request.
	 */
	private int mCurrCountDownValue = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_setpassword);

		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_with_right_action);

		String input1 = this.getIntent().getStringExtra("input1");
		// Any other value, including a missing extra, puts the screen in registration mode.
		if ("1".equals(input1)) {// 找回密码设置新密码
			this.setTitle(R.string.title_getpassword);
			mIsGetPassword = true;
		} else {// 注册新用户时设置密码
			this.setTitle(R.string.title_register);
		}
		mMobile = this.getIntent().getStringExtra("input2");
		String input3 = getIntent().getStringExtra("input3");// 是否来自MOB
		// Only this exact marker sets the flag here; later code responses may still turn it on or
		// off.
		if ("mob.com".equals(input3)) {
			mFromMOB = true;
		}

		// The done action routes to onDoneClickListener, which picks reset or registration from
		// mIsGetPassword.
		this.setAction(R.string.title_done, this.onDoneClickListener);
		this.bindBackEvent();

		TextView textMobile = (TextView) findViewById(R.id.text_mobile);
		textMobile.setText(String.format(this.getString(R.string.text_curr_mobile), mMobile));

		// 验证码
		mVerifyCode = (EditText) findViewById(R.id.edit_verifycode);
		mClearVerifyCode = (LinearLayout) findViewById(R.id.linear_clear_verifycode);
		mClearVerifyCode.setOnClickListener(this);
		// Each of the three fields shows its clear button only while it holds text; tapping that
		// button empties the field in onClick, which fires this watcher again and hides the
		// button.
		mVerifyCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s.toString())) {
					mClearVerifyCode.setVisibility(View.GONE);
				} else {
					mClearVerifyCode.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mGetVerifyCode = (Button) findViewById(R.id.btn_get_verifycode);
		mGetVerifyCode.setOnClickListener(this);

		// 密码
		mPassword = (EditText) findViewById(R.id.edit_password);
		mClearPassword = (LinearLayout) findViewById(R.id.linear_clear_password);
		mClearPassword.setOnClickListener(this);
		mPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s.toString())) {
					mClearPassword.setVisibility(View.GONE);
				} else {
					mClearPassword.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 重复密码
		mPassword2 = (EditText) findViewById(R.id.edit_password2);
		mClearPassword2 = (LinearLayout) findViewById(R.id.linear_clear_password2);
		mClearPassword2.setOnClickListener(this);
		mPassword2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s.toString())) {
					mClearPassword2.setVisibility(View.GONE);
				} else {
					mClearPassword2.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 首次开始获取验证码倒计时
		this.startGetVerifyCodeCountDown();
	}

	/**
	 * Each run posts message 1 (handleMessage shows mCurrCountDownValue and disables the button),
	 * sleeps one second, decrements, then either posts message 2 at zero or starts a fresh thread
	 * for the next tick. Starting at 30 the button shows 30, 29, … 1, and after the last sleep the
	 * value reaches 0 and the button is re-enabled, about 30 seconds in all. The chain stops early
	 * once isFinishing() is true.
	 */
	private void startGetVerifyCodeCountDown() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				sendEmptyMessage(1);
				try {
					Thread.sleep(1000);
					// The decrement comes after the sleep, so each shown number stays up for a
					// full second; the end test is an exact match with 0.
					mCurrCountDownValue--;
					if (mCurrCountDownValue == 0) {
						sendEmptyMessage(2);
					} else {
						startGetVerifyCodeCountDown();
					}
				} catch (Exception exp) {
				}
			}
		}).start();
	}

	/**
	 * Both paths pass true so the first attempt shows the loading box; the "require_rsa_key"
	 * retries pass false.
	 */
	View.OnClickListener onDoneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mIsGetPassword) {
				resetPassword(true);
			} else {
				registerUser(true);
			}
		}

	};

	/**
	 * 检查是否已输入完成
	 * 
	 * @return
	 */
	private boolean checkDone() {
		// Fields are checked in order (code, password, repeat, equality) and the first failure
		// toasts and stops. Values are trimmed, so spaces alone count as empty and " ab" matches
		// "ab".
		String verifyCode = mVerifyCode.getText().toString().trim();
		if (TextUtils.isEmpty(verifyCode)) {
			toastCenter(R.string.hint_please_input_verifycode);
			return false;
		}
		String pass = mPassword.getText().toString().trim();
		if (TextUtils.isEmpty(pass)) {
			toastCenter(R.string.hint_please_input_new_pass);
			return false;
		}
		String pass2 = mPassword2.getText().toString().trim();
		if (TextUtils.isEmpty(pass2)) {
			toastCenter(R.string.hint_please_input_new_pass_agin);
			return false;
		}
		if (!pass.equals(pass2)) {
			toastCenter(R.string.hint_two_pass_not_equals);
			return false;
		}
		return true;
	}

	/**
	 * 重设密码
	 * 
	 * @param showTransLoading
	 *            是否显示loading框
	 */
	private void resetPassword(boolean showTransLoading) {
		// A retry reruns this check as well, so it sees whatever the fields hold at that moment.
		if (!this.checkDone()) {
			return;
		}
		if (showTransLoading) {
			showTransLoading();
		}

		// Encryption happens inside onSucceed, after ServerInit.connect reports success, so it
		// uses the exponent and modulus the system info holds at that point.
		ServerInit.connect(new IgoServerInitCallback(true) {
			@Override
			public void onSucceed() {
				// The fields are read again here rather than reused from checkDone, so the values
				// sent are the ones present when the connection succeeds.
				final String verifycode = mVerifyCode.getText().toString().trim();
				final String pass = mPassword.getText().toString().trim();
				// The password, its repeat and the mobile are each encrypted separately with the
				// same key; the verification code is sent as typed.
				String passFinal = NetRSAUtils.encrypt(IgoApp.getInstance().getSystemInfo()
						.getRsaExponent(), IgoApp.getInstance().getSystemInfo().getRsaModulus(),
						pass);
				String pass2 = mPassword2.getText().toString().trim();
				String pass2Final = NetRSAUtils.encrypt(IgoApp.getInstance().getSystemInfo()
						.getRsaExponent(), IgoApp.getInstance().getSystemInfo().getRsaModulus(),
						pass2);
				String mobileFinal = NetRSAUtils.encrypt(IgoApp.getInstance().getSystemInfo()
						.getRsaExponent(), IgoApp.getInstance().getSystemInfo().getRsaModulus(),
						mMobile);

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("verifycode", verifycode);
				params.put("pass", passFinal);
				params.put("pass2", pass2Final);
				params.put("mobile", mobileFinal);
				// The key is left out entirely when the flag is false.
				if (mFromMOB) {
					params.put("frommob", true);
				}

				HttpUtils.postForm(getActivity(), AppUrls.getForgetPassUrl(), params,
						new IgoHttpJSONObjectCallback(R.string.hint_get_pass_failed) {
							@Override
							public void onSucceeded(JSONObject resultData) {
								try {
									// Any exception while building or posting the event lands in
									// the catch and shows the failure toast instead of the dialog;
									// the finally closes the loading box in both cases.
									LoginSuccEvent lse = new LoginSuccEvent(resultData
											.getJSONObject("data"));
									lse.setFromForgetPass(true);
									// The event carries the trimmed plain password, not passFinal.
									lse.setPass(pass);
									EventBus.getDefault().post(lse);

									// The dialog is built through UIThread.run because this
									// callback is not assumed to run on the UI thread; it cannot
									// be cancelled, so the user must press OK.
									UIThread.run(new Runnable() {
										@Override
										public void run() {
											String msg = getString(R.string.hint_get_pass_done);
											new MessageDialog.Builder(getContext())
													.setCaption(R.string.app_name)
													.setNightMode(isNightMode())
													.setMessage(msg)
													.setOkButton(R.string.caption_i_known,
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialogInterface,
																		int i) {
																	dialogInterface.dismiss();
																	// The result is set before finishTop so the caller
																	// that started this screen receives RESULT_OK.
																	SetPasswordActivity.this
																			.setResult(RESULT_OK);
																	ActivityStack
																			.finishTop(getActivity());
																}
															}).setCancelButton(null, null)
													.setCancelable(false).build().show();
										}
									});
								} catch (Exception exp) {
									toastCenter(R.string.hint_get_pass_failed);
								} finally {
									closeTransLoading();
								}
							}

							@Override
							public void onFailed(String errorCode, String errorMessage) {
								// Clears the session id, then repeats the whole flow (checkDone,
								// ServerInit.connect, encryption, post) on a new thread with the
								// loading box from the first attempt still open.
								if ("require_rsa_key".equals(errorCode)) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											IgoApp.getInstance().getSystemInfo().setSessionId(null);
											resetPassword(false);
										}
									}).start();
								} else {
									// Other codes fall back to the base callback, which was
									// constructed with hint_get_pass_failed.
									super.onFailed(errorCode, errorMessage);
								}
							}
						});
			}
		});
	}

	/**
	 * 注册用户
	 * 
	 * @param showTransLoading
	 *            是否显示loading框
	 */
	private void registerUser(boolean showTransLoading) {
		// Mirrors resetPassword; only the URL, the failure and success strings, the event flag
		// (setFromRegister) and the OK caption differ.
		if (!this.checkDone()) {
			return;
		}
		if (showTransLoading) {
			showTransLoading();
		}

		ServerInit.connect(new IgoServerInitCallback(true) {

			@Override
			public void onSucceed() {
				final String verifycode = mVerifyCode.getText().toString().trim();
				final String pass = mPassword.getText().toString().trim();
				String passFinal = NetRSAUtils.encrypt(IgoApp.getInstance().getSystemInfo()
						.getRsaExponent(), IgoApp.getInstance().getSystemInfo().getRsaModulus(),
						pass);
				String pass2 = mPassword2.getText().toString().trim();
				String pass2Final = NetRSAUtils.encrypt(IgoApp.getInstance().getSystemInfo()
						.getRsaExponent(), IgoApp.getInstance().getSystemInfo().getRsaModulus(),
						pass2);
				String mobileFinal = NetRSAUtils.encrypt(IgoApp.getInstance().getSystemInfo()
						.getRsaExponent(), IgoApp.getInstance().getSystemInfo().getRsaModulus(),
						mMobile);

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("verifycode", verifycode);
				params.put("pass", passFinal);
				params.put("pass2", pass2Final);
				params.put("mobile", mobileFinal);
				if (mFromMOB) {
					params.put("frommob", true);
				}

				HttpUtils.postForm(getActivity(), AppUrls.getRegisterUrl(), params,
						new IgoHttpJSONObjectCallback(R.string.hint_register_failed) {
							@Override
							public void onSucceeded(JSONObject resultData) {
								try {
									LoginSuccEvent lse = new LoginSuccEvent(resultData
											.getJSONObject("data"));
									lse.setFromRegister(true);
									lse.setPass(pass);
									EventBus.getDefault().post(lse);

									UIThread.run(new Runnable() {
										@Override
										public void run() {
											String msg = getString(R.string.hint_register_done);
											new MessageDialog.Builder(getContext())
													.setCaption(R.string.app_name)
													.setNightMode(isNightMode())
													.setMessage(msg)
													.setOkButton(
															R.string.caption_go_happy,
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialogInterface,
																		int i) {
																	dialogInterface.dismiss();
																	SetPasswordActivity.this
																			.setResult(RESULT_OK);
																	ActivityStack
																			.finishTop(getActivity());
																}
															}).setCancelButton(null, null)
													.setCancelable(false).build().show();
										}
									});
								} catch (Exception exp) {
									// An exception after a successful response shows
									// hint_register_exp, distinct from the hint_register_failed
									// passed to the base callback.
									toastCenter(R.string.hint_register_exp);
								} finally {
									closeTransLoading();
								}
							}

							@Override
							public void onFailed(String errorCode, String errorMessage) {
								if ("require_rsa_key".equals(errorCode)) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											IgoApp.getInstance().getSystemInfo().setSessionId(null);
											registerUser(false);
										}
									}).start();
								} else {
									super.onFailed(errorCode, errorMessage);
								}
							}
						});
			}
		});
	}

	/**
	 * 获取注册流程验证码
	 * 
	 * @param showTransLoading
	 *            是否显示loading框
	 */
	private void getRegisterVerifyCode(boolean showTransLoading) {
		// No checkDone here: requesting a code needs only the mobile, which is the sole parameter
		// sent.
		if (showTransLoading) {
			showTransLoading();
		}
		ServerInit.connect(new IgoServerInitCallback(true) {
			@Override
			public void onSucceed() {
				String mobileFinal = NetRSAUtils.encrypt(IgoApp.getInstance().getSystemInfo()
						.getRsaExponent(), IgoApp.getInstance().getSystemInfo().getRsaModulus(),
						mMobile);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("mobile", mobileFinal);

				HttpUtils.postForm(getActivity(), AppUrls.getRegisterVerifyCodeUrl(), params,
						new IgoHttpJSONObjectCallback(R.string.hint_get_verifycode_exp) {
							@Override
							public void onSucceeded(JSONObject resultData) {
								try {
									String code = resultData.getString("code");
									// The response's "code" field decides the SMS route: the
									// marker sets mFromMOB and calls SMSUtils.sendChineseSms on
									// the UI thread, while any other value clears the flag, so the
									// latest response wins.
									if ("mob.com".equals(code)) {// 走MOB发送的
										mFromMOB = true;

										UIThread.run(new Runnable() {
											@Override
											public void run() {
												SMSUtils.sendChineseSms(getContext(), mMobile);
											}
										});
									} else {
										mFromMOB = false;
									}

									// The countdown restarts only after a successful response;
									// onClick has already reset mCurrCountDownValue to
									// mCountDownNum.
									startGetVerifyCodeCountDown();
								} catch (Exception exp) {
									toastCenter(R.string.hint_get_verifycode_exp);
								} finally {
									closeTransLoading();
								}
							}

							@Override
							public void onFailed(String errorCode, String errorMessage) {
								if ("require_rsa_key".equals(errorCode)) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											IgoApp.getInstance().getSystemInfo().setSessionId(null);
											getRegisterVerifyCode(false);
										}
									}).start();
								} else {
									super.onFailed(errorCode, errorMessage);
								}
							}
						});
			}
		});
	}

	/**
	 * 获取忘记密码流程验证码
	 * 
	 * @param showTransLoading
	 *            是否显示loading框
	 */
	private void getForgetPassVerifyCode(boolean showTransLoading) {
		// Same flow as getRegisterVerifyCode against the forget-password URL, plus handling for an
		// unknown mobile.
		if (showTransLoading) {
			showTransLoading();
		}
		ServerInit.connect(new IgoServerInitCallback(true) {
			@Override
			public void onSucceed() {
				String mobileFinal = NetRSAUtils.encrypt(IgoApp.getInstance().getSystemInfo()
						.getRsaExponent(), IgoApp.getInstance().getSystemInfo().getRsaModulus(),
						mMobile);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("mobile", mobileFinal);

				HttpUtils.postForm(getActivity(), AppUrls.getForgetPassVerifyCodeUrl(),
						params, new IgoHttpJSONObjectCallback(R.string.hint_get_verifycode_failed) {
							@Override
							public void onSucceeded(JSONObject resultData) {
								try {
									String code = resultData.getString("code");
									if ("mob.com".equals(code)) {// 走MOB发送的
										mFromMOB = true;

										UIThread.run(new Runnable() {
											@Override
											public void run() {
												SMSUtils.sendChineseSms(getContext(), mMobile);
											}
										});
									} else {
										mFromMOB = false;
									}

									startGetVerifyCodeCountDown();
								} catch (Exception exp) {
									// The failure toast is posted through UIThread.run; the
									// finally still closes the loading box.
									UIThread.run(new Runnable() {
										@Override
										public void run() {
											toastCenter(R.string.hint_get_verifycode_exp);
										}
									});
								} finally {
									closeTransLoading();
								}

							}

							@Override
							public void onFailed(String errorCode, String errorMessage) {
								// No onSucceeded runs on this path, so the loading box is closed
								// here. The dialog formats mMobile into the message; its OK button
								// only dismisses, and unlike the success dialogs
								// setCancelable(false) is not called.
								if ("user_not_exists".equals(errorCode)) {// 无此手机账号
									closeTransLoading();
									UIThread.run(new Runnable() {
										@Override
										public void run() {
											String msg = getString(R.string.hint_forget_pass_for_no_exists_mobile);
											new MessageDialog.Builder(getContext())
													.setCaption(R.string.app_name)
													.setNightMode(isNightMode())
													.setMessage(String.format(msg, mMobile))
													.setOkButton(R.string.caption_register_now,
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialogInterface,
																		int i) {
																	dialogInterface.dismiss();
																}
															}).setCancelButton(null, null).build()
													.show();
										}
									});
								} else if ("require_rsa_key".equals(errorCode)) {
									// Same retry as the other requests: clear the session id and
									// rerun without showing the loading box again.
									new Thread(new Runnable() {
										@Override
										public void run() {
											IgoApp.getInstance().getSystemInfo().setSessionId(null);
											getForgetPassVerifyCode(false);
										}
									}).start();
								} else {
									super.onFailed(errorCode, errorMessage);
								}
							}
						});

			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_get_verifycode) {
			// Restoring the full count before the request makes a new countdown start from
			// mCountDownNum rather than from where the last one stopped.
			mCurrCountDownValue = mCountDownNum;
			if (mIsGetPassword) {
				getForgetPassVerifyCode(true);
			} else {
				getRegisterVerifyCode(true);
			}
		} else if (id == R.id.linear_clear_password) {
			// Setting empty text fires the field's watcher, which hides this clear button.
			mPassword.setText("");
		} else if (id == R.id.linear_clear_password2) {
			mPassword2.setText("");
		} else if (id == R.id.linear_clear_verifycode) {
			mVerifyCode.setText("");
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only codes 1 (tick: show the remaining seconds, disable) and 2 (finished: restore the
		// caption, enable) come from this screen's countdown; any other code changes nothing here
		// and still returns true.
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			String countdownText = String.format(getString(R.string.text_countdown_verifycode),
					mCurrCountDownValue);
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
