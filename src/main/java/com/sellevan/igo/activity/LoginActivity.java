/*
 * Login screen that signs the user in with a mobile number and password, through QQ, Weibo or
 * Xiaomi, or by handing off to the dynamic-code and register screens. Every route that succeeds
 * sets mLoginSucc, returns RESULT_OK and closes the screen through ActivityStack.finishTop.
 * finish() reads that flag and calls LoginPendingAction.reset() only when no login succeeded, so
 * leaving without logging in clears any pending action. Text watchers on both fields keep the
 * clear buttons and the login button in step with the input.
 */
package com.sellevan.igo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellevan.common.DisplayUtils;
import com.sellevan.common.MobileUtils;
import com.sellevan.common.NetUtils.NetState;
import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.BaseActivity;
import com.sellevan.igo.R;
import com.sellevan.igo.UIThread;
import com.sellevan.igo.utils.LoginPendingAction;
import com.sellevan.igo.utils.LoginUtils;
import com.sellevan.igo.utils.LoginUtils.LoginCallback;
import com.umeng.socialize.UMShareAPI;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
	private EditText mLoginUser;
	private LinearLayout mClearUser;
	private EditText mLoginPass;
	private LinearLayout mClearPass;
	private Button mLoginButton;
	private TextView mGetPassAction;
	private TextView mDynamicCodeAction;

	private LinearLayout mQQButton, mWeiboButton, mXiaomiButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_with_right_action);
		
		setTitle(R.string.title_login);
		// The title-bar action opens RegisterActivity with no extras, unlike the password-recovery
		// and re-register launches, which pass a mode flag and a number.
		setAction(R.string.title_register, onRegisterClickListener);
		bindBackEvent();

		mLoginUser = (EditText)findViewById(R.id.edit_login_user);
		mClearUser = (LinearLayout) findViewById(R.id.linear_clear_user);
		mClearUser.setOnClickListener(this);
		// Runs on every edit, including setText("") from the clear button, so the clear icon hides
		// as soon as the field is empty.
		mLoginUser.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s.toString())) {
					mClearUser.setVisibility(View.GONE);
				}else {
					mClearUser.setVisibility(View.VISIBLE);
				}
				// Either watcher re-checks both fields, so the button state always reflects the
				// latest content of each.
				updateLoginButtonState();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mLoginPass = (EditText)findViewById(R.id.edit_login_pass);
		mClearPass = (LinearLayout) findViewById(R.id.linear_clear_pass);
		mClearPass.setOnClickListener(this);
		mLoginPass.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s.toString())) {
					mClearPass.setVisibility(View.GONE);
				}else {
					mClearPass.setVisibility(View.VISIBLE);
				}
				updateLoginButtonState();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mLoginButton = (Button)findViewById(R.id.login_button);
		mLoginButton.setOnClickListener(this);

		mGetPassAction = (TextView) findViewById(R.id.action_get_password);
		mGetPassAction.setOnClickListener(this);

		mDynamicCodeAction = (TextView) findViewById(R.id.action_login_by_dynamic_code);
		mDynamicCodeAction.setOnClickListener(this);

		mQQButton = (LinearLayout) findViewById(R.id.qq_button);
		mQQButton.setOnClickListener(this);

		mWeiboButton = (LinearLayout) findViewById(R.id.weibo_button);
		mWeiboButton.setOnClickListener(this);

		mXiaomiButton = (LinearLayout) findViewById(R.id.mi_button);
		mXiaomiButton.setOnClickListener(this);

	}

	/**
	 * Enabled only when the untrimmed username passes MobileUtils.isChineseMobile and the
	 * untrimmed password is non-empty. The login call trims both, so a password of "  " enables
	 * the button but is sent as "".
	 */
	private void updateLoginButtonState() {
		mLoginButton.setEnabled(MobileUtils.isChineseMobile(mLoginUser.getText().toString())
					&& !TextUtils.isEmpty(mLoginPass.getText().toString()));
	}

	/**
	 * Hides the keyboard and shows the loading overlay, then hands the trimmed credentials to
	 * LoginUtils. The callback either closes this screen with RESULT_OK or leaves it open with a
	 * toast.
	 */
	private void loginByUserPass() {
		DisplayUtils.closeInputboard(this.getActivity());

		showTransLoading();

		LoginUtils.loginByUserPass(mLoginUser.getText().toString().trim(),
				mLoginPass.getText().toString().trim(),
				new LoginCallback() {
					@Override
					public void onSucceed() {
						closeTransLoading();

						// Set before finishing so that finish() skips LoginPendingAction.reset()
						// for a successful login.
						mLoginSucc = true;
						LoginActivity.this.setResult(Activity.RESULT_OK);
						ActivityStack.finishTop(LoginActivity.this.getActivity());
					}

					@Override
					public void onFailed(String code, String msg) {
						// Falls back to the generic failure text when LoginUtils supplies no
						// message.
						if (TextUtils.isEmpty(msg)) {
							msg = getString(R.string.hint_login_failed);
						}

						if (!TextUtils.isEmpty(msg)) {
							final String hintMsg = msg;
							// The toast is posted through UIThread.run, while closeTransLoading is
							// called directly on the callback's thread.
							UIThread.run(new Runnable(){
								@Override
								public void run() {
									toastCenter(hintMsg);
								}
							});
						}

						// Every outcome closes the overlay. A new callback branch must also call
						// closeTransLoading, or the overlay stays up.
						closeTransLoading();
					}

					@Override
					public void onNetworkDisconnected(NetState state) {
						UIThread.run(new Runnable(){
							@Override
							public void run() {
								toastCenter(R.string.hint_network_unconnect);
							}
						});

						closeTransLoading();
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_get_password:{
			// RegisterActivity gets a mode flag as the first string and the typed number as the
			// second. It is 1 here and 0 in the re-register launch in onActivityResult.
			final int FLAG_GETPASS = 1;		//获取密码
			ActivityStack.switchActivityForResult(RegisterActivity.class, new String[]{String.valueOf(FLAG_GETPASS), mLoginUser.getText().toString().trim()});
			break;
		}
		case R.id.action_login_by_dynamic_code:{
			// Passes the typed number along. A RESULT_OK from this screen counts as a login in
			// onActivityResult.
			ActivityStack.switchActivityForResult(DynamicLoginActivity.class, new String[]{mLoginUser.getText().toString().trim()});
			break;
		}
		case R.id.linear_clear_pass:
			// Clearing fires the watcher, which hides the clear button and disables the login
			// button.
			mLoginPass.setText("");
			break;
		case R.id.linear_clear_user:
			mLoginUser.setText("");
			break;
		case R.id.login_button:
			loginByUserPass();
			break;
		case R.id.mi_button:
			xiaomiLogin();
			break;
		case R.id.qq_button:
			qqLogin();
			break;
		case R.id.weibo_button:
			weiboLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * 小米登录
	 */
	private void xiaomiLogin() {
		// Same flow as loginByUserPass, except that LoginUtils.xiaomiLogin supplies the
		// credentials.
		DisplayUtils.closeInputboard(this.getActivity());

		showTransLoading();

		LoginUtils.xiaomiLogin(new LoginCallback() {
			@Override
			public void onSucceed() {
				closeTransLoading();

				mLoginSucc = true;
				setResult(Activity.RESULT_OK);
				ActivityStack.finishTop(LoginActivity.this.getActivity());
			}

			@Override
			public void onFailed(String code, String msg) {
				if (TextUtils.isEmpty(msg)) {
					msg = getString(R.string.hint_login_failed);
				}

				if (!TextUtils.isEmpty(msg)) {
					final String hintMsg = msg;
					UIThread.run(new Runnable(){

						@Override
						public void run() {
							toastCenter(hintMsg);
						}
					});
				}

				closeTransLoading();
			}

			@Override
			public void onNetworkDisconnected(NetState state) {
				UIThread.run(new Runnable(){
					@Override
					public void run() {
						toastCenter(R.string.hint_network_unconnect);
					}
				});

				closeTransLoading();
			}
		});

	}

	/**
	 * Same callback handling as xiaomiLogin, started through LoginUtils.qqLogin.
	 */
	private void qqLogin() {
		DisplayUtils.closeInputboard(this.getActivity());

		showTransLoading();

		LoginUtils.qqLogin(new LoginCallback() {
			@Override
			public void onSucceed() {
				closeTransLoading();

				mLoginSucc = true;
				setResult(Activity.RESULT_OK);
				ActivityStack.finishTop(LoginActivity.this.getActivity());
			}

			@Override
			public void onFailed(String code, String msg) {
				if (TextUtils.isEmpty(msg)) {
					msg = getString(R.string.hint_login_failed);
				}

				if (!TextUtils.isEmpty(msg)) {
					final String hintMsg = msg;
					UIThread.run(new Runnable(){

						@Override
						public void run() {
							toastCenter(hintMsg);
						}
					});
				}

				closeTransLoading();
			}

			@Override
			public void onNetworkDisconnected(NetState state) {
				UIThread.run(new Runnable(){
					@Override
					public void run() {
						toastCenter(R.string.hint_network_unconnect);
					}
				});

				closeTransLoading();
			}
		});
	}

	/**
	 * Same callback handling as xiaomiLogin, started through LoginUtils.weiboLogin.
	 */
	private void weiboLogin() {
		DisplayUtils.closeInputboard(this.getActivity());

		showTransLoading();

		LoginUtils.weiboLogin(new LoginCallback() {
			@Override
			public void onSucceed() {
				closeTransLoading();

				mLoginSucc = true;
				setResult(Activity.RESULT_OK);
				ActivityStack.finishTop(LoginActivity.this.getActivity());
			}

			@Override
			public void onFailed(String code, String msg) {
				if (TextUtils.isEmpty(msg)) {
					msg = getString(R.string.hint_login_failed);
				}

				if (!TextUtils.isEmpty(msg)) {
					final String hintMsg = msg;
					UIThread.run(new Runnable(){

						@Override
						public void run() {
							toastCenter(hintMsg);
						}
					});
				}

				closeTransLoading();
			}

			@Override
			public void onNetworkDisconnected(NetState state) {
				UIThread.run(new Runnable(){
					@Override
					public void run() {
						toastCenter(R.string.hint_network_unconnect);
					}
				});

				closeTransLoading();
			}
		});
	}
	
	View.OnClickListener onRegisterClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ActivityStack.switchActivityForResult(RegisterActivity.class);
		}
	};

	/**
	 * Stays false until some route succeeds. It is never reset to false.
	 */
	private boolean mLoginSucc = false;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes are looked up by simple class name, so the title-bar register launch and
		// the password-recovery launch both land in this branch.
		if (requestCode == ActivityStack.getRequestCode(RegisterActivity.class.getSimpleName())) {
			if (resultCode == Activity.RESULT_OK) {
				// The register screen asked to come back to login. The returned number fills the
				// username, which re-runs the watcher, and focus moves to the password field.
				if (data != null && data.getBooleanExtra("switch_to_login", false)) {
					String mobile = data.getStringExtra("mobile");
					mLoginUser.setText(mobile);
					mLoginPass.requestFocus();
				} else if (data != null && data.getBooleanExtra("switch_to_register", false)) {
					final String mobile = data.getStringExtra("mobile");
					// Reopens RegisterActivity in register mode (flag 0) with the returned number
					// after a 270 ms delay instead of launching it inside the result callback.
					new Handler().postDelayed(new Runnable(){
						@Override
						public void run() {
							final int FLAG_REGISTER = 0;	//注册
							ActivityStack.switchActivityForResult(RegisterActivity.class, new String[]{String.valueOf(FLAG_REGISTER), mobile});
						}
					}, 270L);
				} else {
					// Any other OK result from RegisterActivity, including one with null data, is
					// treated as a completed login.
					mLoginSucc = true;
					setResult(Activity.RESULT_OK);
					ActivityStack.finishTop(LoginActivity.this.getActivity());
				}
			}
		} else if (requestCode == ActivityStack.getRequestCode(DynamicLoginActivity.class.getSimpleName())) {
			// Only RESULT_OK counts. A cancelled dynamic-code login leaves this screen open.
			if (resultCode == Activity.RESULT_OK) {
				mLoginSucc = true;
				setResult(Activity.RESULT_OK);
				ActivityStack.finishTop(LoginActivity.this.getActivity());
			}
		} else {
			// 分享
			UMShareAPI.get(this).onActivityResult(requestCode, resultCode,data);
		}
	}

	@Override
	public void finish() {
		// Leaving without a successful login drops the action queued for after login. A success
		// keeps it in place.
		if (!mLoginSucc) {
			LoginPendingAction.reset();
		}

		super.finish();
	}
}
