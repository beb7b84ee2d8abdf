/*
 * Base screen for fragment-hosting activities, following the same setup as BaseActivity without
 * the keep-screen-on flag or finish events. Subclasses set the title, theme and statistics flags
 * before super.onCreate; onCreate applies the theme and title feature, assigns a random id, adds
 * the screen to ActivityStack, registers on the EventBus and starts the push agent. Back presses
 * are handled directly in onKeyDown, and messages posted through BaseFragmentActivityHandler come
 * back on handleMessage while the screen is not finishing. finish releases the handler, bus
 * registration and pending HTTP requests.
 */
package com.sellevan.igo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.eventbus.event.ThemeSwitchEvent;
import com.sellevan.igo.umeng.statis.UMengStatis;
import com.sellevan.widgets.ToastShow;
import com.sellevan.widgets.TransLoadingDialog;
import com.umeng.message.PushAgent;

import java.util.Date;
import java.util.UUID;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 应用程序FragmentActivity，所有的FragmentActivity均应该继承此父类
 */
public class BaseFragmentActivity extends FragmentActivity {
	protected boolean mNightMode = false;

	protected boolean mNoTitleBar = false;

	private boolean mApplyDefaultTheme = true;

	private boolean mDontStatis = false;

	/**
	 * The handler holds this screen weakly and is dropped in finish, after which the send helpers
	 * do nothing.
	 */
	private BaseFragmentActivityHandler mHandler = new BaseFragmentActivityHandler(this);

	/**
	 * Cleared in finish, so getContext returns null once the screen is finishing.
	 */
	private Context mContext = this;

	private String mId;

	// exit with double back button.
	private boolean mExitWhenDoubleBack;

	// exit app with double back and the app is minimized.
	private boolean mMinimiWhenExit = true;

	// record the pre-back button click time
	private Date m_PrevBackTime = null;

	// Main activity.
	private boolean mIsMainActivity;

	private static String generateId() {
		// Produces 32 hexadecimal characters: the 36-character UUID string minus its 4 hyphens.
		return UUID.randomUUID().toString().replace("-", "");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Theme and title features must be in place before a subclass sets its content after
		// super.onCreate.
		switchNightTheme();
		if (!mNoTitleBar) {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		mId = BaseFragmentActivity.generateId();
		// Adding the screen to ActivityStack is what lets the back handling and finishTop close
		// it.
		ActivityStack.add(this);
		EventBus.getDefault().register(this);
		PushAgent.getInstance(this).onAppStart();
	}

	/**
	 * 设置没有title,需要在super.onCreate()之前调用
	 */
	protected void noTitle() {
		mNoTitleBar = true;
	}

	/**
	 * 不应用默认主题.需要在super.onCreate()之前调用
	 */
	protected void noApplyDefaultTheme() {
		mApplyDefaultTheme = false;
	}

	/**
	 * 不被统计
	 */
	protected void dontStatis() {
		mDontStatis = true;
	}

	/**
	 * 是否是夜晚模式
	 */
	protected boolean isNightMode() {
		return mNightMode;
	}

	/**
	 * 根据需要更换主题
	 */
	protected void switchNightTheme() {
		// Unlike BaseActivity, night mode is only read when the default theme applies, so after
		// noApplyDefaultTheme isNightMode stays false.
		if (mApplyDefaultTheme) {
			mNightMode = IgoApp.getInstance().isNightMode();
			if (mNightMode) {
				setTheme(R.style.NightTheme);
			} else {
				setTheme(R.style.DayTheme);
			}
		}
	}

	public void saveState() {

	}

	public void restoreState() {

	}

	public void setTitle(String title) {
		// Leaves the title untouched when the layout has no text_title view.
		TextView text = (TextView) this.findViewById(R.id.text_title);
		if (text != null) {
			text.setText(title);
		}
	}

	@Override
	public void setTitle(int resid) {
		setTitle(getString(resid));
	}

	public void bindBackEvent() {
		// The custom back button saves state and then closes the top of ActivityStack, matching
		// the back-key path for non-main screens.
		LinearLayout button = (LinearLayout) this.findViewById(R.id.back_button);
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveState();
					ActivityStack.finishTop(null);
				}
			});
		}
	}

	public void setAction(String text, View.OnClickListener listener) {
		LinearLayout button = (LinearLayout) this.findViewById(R.id.action_button);
		if (button != null) {
			TextView textView = (TextView) this.findViewById(R.id.action_text);
			// Empty text or a missing action_text view hides the button; a null listener leaves
			// any earlier listener on it.
			if (textView != null && !TextUtils.isEmpty(text)) {
				textView.setText(text);
				button.setVisibility(View.VISIBLE);
				if (listener != null) {
					button.setOnClickListener(listener);
				}
			} else {
				button.setVisibility(View.GONE);
			}
		}
	}

	public void setAction(int resid, View.OnClickListener listener) {
		setAction(getString(resid), listener);
	}

	/**
	 * Subclasses override this to react to messages delivered by BaseFragmentActivityHandler.
	 */
	public boolean handleMessage(Message msg) {
		return false;
	}

	public void sendEmptyMessage(int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}

	public void sendMessage(Message msg) {
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	public String getId() {
		return mId;
	}

	public Context getContext() {
		return mContext;
	}

	public void setExitWhenDoubleBack(boolean mExitWhenDoubleBack) {
		this.mExitWhenDoubleBack = mExitWhenDoubleBack;
	}

	public boolean isExitWhenDoubleBack() {
		return mExitWhenDoubleBack;
	}

	public void setMinimiWhenExit(boolean mMinimiWhenExit) {
		this.mMinimiWhenExit = mMinimiWhenExit;
	}

	public boolean isMinimiWhenExit() {
		return mMinimiWhenExit;
	}

	/**
	 * Set the activity to be main activity. And it would
	 * exit at double backward key.
	 */
	public void setMainActivity(boolean main) {
		// ActivityStack records this screen as main regardless of the argument; only true enables
		// double-back exit.
		ActivityStack.setMainActivity(this);
		this.mIsMainActivity = main;
		if (main) {
			mExitWhenDoubleBack = true;
		}
	}

	public boolean isMainActivity() {
		return mIsMainActivity;
	}

	public boolean isActivityResult(Class<?> clazz, int requestCode) {
		// True when the request code equals the hash of the class's full name, the convention for
		// codes tied to a target class.
		return clazz.getName().hashCode() == requestCode;
	}

	/**
	 * Returns false for any key other than back so onKeyDown passes it on; back presses are always
	 * consumed. Example: presses at 0 ms and 2000 ms exit or minimize, while presses at 0 ms and
	 * 4000 ms just show the hint again.
	 */
	public boolean exitWithBackKey(Context context, int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (m_PrevBackTime == null) {
				m_PrevBackTime = new Date();
				ToastShow.bottomShort(context, context.getResources().getString(R.string.hint_exit_when_click_agin));
			} else {
				long lTimeNow = (new Date()).getTime();
				long lTimePrev = m_PrevBackTime.getTime();
				if (lTimeNow - lTimePrev < 3000) {
					saveState();
					if (!isMinimiWhenExit()) {
						ActivityStack.finishAll();
						System.exit(0);
					} else {
						// Reset so a later return to the app starts a new two-press sequence.
						m_PrevBackTime = null;
						moveTaskToBack(true);
					}

				} else {
					m_PrevBackTime = new Date();
					ToastShow.bottomShort(context, context.getResources().getString(R.string.hint_exit_when_click_agin));
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// /< 如果不是主界面，使用自定义back_button的动作
		if (!isMainActivity()) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				saveState();
				ActivityStack.finishTop(null);
				return true;
			}
		} else {
			// /< 需要在主界面双击backward退出
			if (mExitWhenDoubleBack) {
				if (exitWithBackKey(this, keyCode)) {
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped, together with onPause's matching call, when dontStatis was called.
		if (!mDontStatis) {
			UMengStatis.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!mDontStatis) {
			UMengStatis.onPause(this);
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Stops receiving events, drops queued messages and cancels HTTP requests before finishing;
	 * errors are ignored so super.finish() is always reached.
	 */
	@Override
	public void finish() {
		try {
			EventBus.getDefault().unregister(this);
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
			mContext = null;
			HttpUtils.cancelAll(this);
		} catch (Exception e) {
			// ignore
		}
		super.finish();
	}

	public void showTransLoading() {
		TransLoadingDialog.show(this);
	}

	public void closeTransLoading() {
		TransLoadingDialog.close();
	}

	/**
	 * 在屏幕上端显示的Toast
	 */
	public void toastTop(int resId, boolean isLong) {
		toastTop(getString(resId), isLong);
	}

	public void toastTop(int resId) {
		toastTop(resId, false);
	}

	public void toastTop(String text, boolean isLong) {
		if (isLong) {
			ToastShow.topLong(getActivity(), text);
		} else {
			ToastShow.topShort(getActivity(), text);
		}
	}

	public void toastTop(String text) {
		toastTop(text, false);
	}

	/**
	 * 在屏幕中间显示的Toaste
	 */
	public void toastCenter(int resId, boolean isLong) {
		toastCenter(getString(resId), isLong);
	}

	public void toastCenter(int resId) {
		toastCenter(resId, false);
	}

	public void toastCenter(String text, boolean isLong) {
		if (isLong) {
			ToastShow.centerLong(getActivity(), text);
		} else {
			ToastShow.centerShort(getActivity(), text);
		}
	}

	public void toastCenter(String text) {
		toastCenter(text, false);
	}

	/**
	 * 在屏幕底部显示的Toaste
	 */
	public void toastBottom(int resId, boolean isLong) {
		toastBottom(getString(resId), isLong);
	}

	public void toastBottom(int resId) {
		toastBottom(resId, false);
	}

	public void toastBottom(String text, boolean isLong) {
		if (isLong) {
			ToastShow.bottomLong(getActivity(), text);
		} else {
			ToastShow.bottomShort(getActivity(), text);
		}
	}

	public void toastBottom(String text) {
		toastBottom(text, false);
	}

	/** 主题切换订阅者 */
	@Subscriber(mode = ThreadMode.ASYNC)
	public void atThemeSwitch(ThemeSwitchEvent event) {
		// Delivered on a background thread because of ASYNC mode; it re-reads night mode and
		// reapplies the theme.
		switchNightTheme();
	}

	public Activity getActivity() {
		return this;
	}
}
