/*
 * Base screen for the app's plain activities: subclasses set flags (keep screen on, no title, no
 * default theme, no statistics) before calling super.onCreate, and onCreate turns them into window
 * flags, theme and title features. It then gives the screen a random id, adds it to ActivityStack
 * and registers it on the EventBus so theme-switch and finish events reach it. The back key goes
 * through backPressed: a screen that is not the main one closes the top of ActivityStack, and the
 * main one can require two presses within 3 seconds to exit. Messages sent through the helpers
 * come back on handleMessage, and finish tears the handler, bus registration and HTTP requests
 * down.
 */
package com.sellevan.igo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.eventbus.event.FinishEvent;
import com.sellevan.igo.eventbus.event.ThemeSwitchEvent;
import com.sellevan.igo.umeng.statis.UMengStatis;
import com.sellevan.widgets.ToastShow;
import com.sellevan.widgets.TransLoadingDialog;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.Date;
import java.util.UUID;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 应用程序Activity，所有的Activity均应该继承此父类
 */
public class BaseActivity extends Activity {
	/**
	 * Read only once, in onCreate, so keepScreenON has to be called before super.onCreate for it
	 * to take effect.
	 */
	protected boolean mKeepScreenON = false;

	protected boolean mNightMode = false;

	protected boolean mNoTitleBar = false;

	/**
	 * When false, switchNightTheme still records the night-mode value but leaves the subclass's
	 * own theme in place.
	 */
	private boolean mApplyDefaultTheme = true;

	private boolean mDontStatis = false;

	/**
	 * Both the handler and mContext are set to null in finish; afterwards sendMessage and
	 * sendEmptyMessage do nothing and getContext returns null.
	 */
	private BaseActivityHandler mHandler = new BaseActivityHandler(this);

	private Context mContext = this;

	/**
	 * Assigned in onCreate, so getId returns null before that.
	 */
	private String mId;

	// exit with double back button.
	private boolean mExitWhenDoubleBack;

	// exit app with double back and the app is minimized.
	private boolean mMinimiWhenExit = true;

	// record the pre-back button click time
	private Date m_PrevBackTime = null;

	// Main activity.
	private boolean mIsMainActivity;

	/**
	 * A UUID string is 36 characters with 4 hyphens, so the id is 32 hexadecimal characters.
	 */
	private static String generateId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mKeepScreenON) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// Theme and window features are set here, before any content a subclass adds after
		// super.onCreate returns; requestWindowFeature has to run before content is set.
		switchNightTheme();

		if (!mNoTitleBar) {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		mId = BaseActivity.generateId();
		// Registration in ActivityStack lets finishTop, finishAll and the request-code lookup in
		// atFinish act on this screen.
		ActivityStack.add(this);
		EventBus.getDefault().register(this);
		PushAgent.getInstance(this).onAppStart();
	}

	/**
	 * 取消系统字体的影响
	 */
	@Override
	public Resources getResources() {
		// Every call resets the shared configuration to defaults, font scale included, so text
		// sizes ignore the user's system font setting.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * 任务看界面常亮.需要在super.onCreate()之前调用
	 */
	protected void keepScreenON() {
		mKeepScreenON = true;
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
		// The app-wide value is read even when the default theme is skipped, so isNightMode still
		// reflects it.
		mNightMode = IgoApp.getInstance().isNightMode();
		if (mApplyDefaultTheme) {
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
		// Does nothing if the layout has no text_title view.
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
		// Clicking the custom back button saves state and closes the top of ActivityStack, the
		// same path backPressed takes for non-main screens.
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
			// An empty or null text, or a missing action_text view, hides the action button; a
			// null listener keeps whatever listener the button already had.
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
	 * Default answer for messages posted through mHandler; subclasses override it and return true
	 * when they handle one.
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
		// ActivityStack is told this is the main activity even when main is false; only true also
		// turns on double-back exit.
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
		// Matches a request code built from the target class's full name, e.g. a request started
		// with SomeActivity.class.getName().hashCode() matches
		// isActivityResult(SomeActivity.class, code).
		return clazz.getName().hashCode() == requestCode;
	}

	/**
	 * Always consumes the key: the first press records the time and shows a hint, and a second
	 * press within the window exits or minimizes.
	 */
	public boolean exitWithBackKey() {
		if (m_PrevBackTime == null) {
			m_PrevBackTime = new Date();
			toastBottom(R.string.hint_exit_when_click_agin);

		} else {
			long lTimeNow = (new Date()).getTime();
			long lTimePrev = m_PrevBackTime.getTime();
			// Example: first press at 0 ms, second at 2500 ms gives 2500 < 3000 and exits; a
			// second press at 3500 ms instead restarts the window with a new hint.
			if (lTimeNow - lTimePrev < 3000) {
				saveState();
				if (!isMinimiWhenExit()) {
					// Without minimizing, every stacked activity is finished and the process ends,
					// so the timestamp needs no reset.
					ActivityStack.finishAll();
					System.exit(0);
				} else {
					// Cleared so the next back press after returning to the app starts a fresh
					// two-press sequence.
					m_PrevBackTime = null;
					moveTaskToBack(true);
				}

			} else {
				m_PrevBackTime = new Date();
				toastBottom(R.string.hint_exit_when_click_agin);
			}
		}
		return true;
	}

	/**
	 * Returns true when the back key was handled here; false lets onKeyDown fall back to the
	 * platform's default back behaviour.
	 */
	protected boolean backPressed() {
		// /< 如果不是主界面，使用自定义back_button的动作
		if (!isMainActivity()) {
			saveState();
			ActivityStack.finishTop(null);
			return true;
		} else {
			// /< 需要在主界面双击backward退出
			if (mExitWhenDoubleBack) {
				return exitWithBackKey();
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backPressed()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Statistics calls are paired in onResume and onPause and skipped together when dontStatis
		// was called.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is also handed to UMShareAPI, whatever its request code.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		// The screen stops receiving events, pending messages are dropped and open HTTP requests
		// cancelled before finishing; any failure here is swallowed so super.finish() still runs.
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
			// getActivity supplies this screen as the toast's context; the top, center and bottom
			// helpers differ only in the ToastShow method they pick.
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
		// ASYNC mode delivers the event on a background thread; it re-reads night mode and
		// reapplies the theme.
		switchNightTheme();
	}

	/** finish订阅者 */
	@Subscriber(mode = ThreadMode.ASYNC)
	public void atFinish(FinishEvent event) {
		// Closes the top of ActivityStack either for a finish-all event or when the event's
		// request code equals the one ActivityStack holds for this class's simple name.
		if (event.isFinishAll() || event.getFinishActivityRequestCode() == ActivityStack.getRequestCode(getClass().getSimpleName())) {
			ActivityStack.finishTop(null);
		}
	}

	public Activity getActivity() {
		return this;
	}
}
