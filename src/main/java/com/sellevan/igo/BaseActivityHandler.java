package com.sellevan.igo;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Delivers messages to the activity's handleMessage through a weak reference, so queued messages
 * do not keep a finished activity alive. The BaseActivity counterpart of BaseFragmentActivityHandler.
 */
public class BaseActivityHandler extends Handler {

	private WeakReference<BaseActivity> mActivity;

	/**
	 * The activity is held only weakly, so getActivity returns null once it has been collected;
	 * every caller must check for null.
	 */
	public BaseActivityHandler(BaseActivity act) {
		mActivity = new WeakReference<>(act);
	}

	public BaseActivity getActivity() {
		if (mActivity != null) {
			return mActivity.get();
		}
		return null;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		BaseActivity act = getActivity();
		// Messages are dropped once the activity has been collected or is finishing.
		if (act != null && !act.isFinishing()) {
			act.handleMessage(msg);
		}
	}
}
