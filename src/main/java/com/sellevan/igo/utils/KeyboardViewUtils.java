/*
 * Learns the soft keyboard height. bindLayout attaches a layout listener to a root view, and each
 * layout pass saves the height gap when it is large enough to be a keyboard. getKeyboardHeight
 * returns the saved value or a fallback.
 */
package com.sellevan.igo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.sellevan.common.DisplayUtils;
import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.IgoApp;

public class KeyboardViewUtils {

	/**
	 * The shared listener measures whichever view was bound last.
	 */
	private static View mRootView;

	private static String mSaveName = "igo_keyboard_height";

	private static ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = 
			new ViewTreeObserver.OnGlobalLayoutListener() {
		
		@Override
		public void onGlobalLayout() {
			Context ct = IgoApp.getContext();
			Activity foregroundActivity = ActivityStack.getForgroundActivity();
			if (foregroundActivity != null && !foregroundActivity.isFinishing()) {
				Rect rect = new Rect();
				mRootView.getGlobalVisibleRect(rect);
				int rootHeight = rect.height();
				int statusBarHeight = DisplayUtils.getStatusbarHeightPx(ct);
				int titlebarHeight = DisplayUtils.dp2px(ct, 50);
				int screenHeight = DisplayUtils.getScreenHeightPx(ct);
				// the remaining space is taken by the soft keyboard
				if (rootHeight + statusBarHeight + titlebarHeight + 100 < screenHeight) {
					// For example, with screen 1920, status bar 60, title bar 150 and visible root
					// 1000, the check gives 1310 < 1920, so 710 px is saved; the 100 px margin
					// ignores small gaps.
					ConfigUtils.setProperty(mSaveName, screenHeight - rootHeight - statusBarHeight - titlebarHeight);
				}
			}
		}
	};
	
	public static int getKeyboardHeight() {
		Context ct = IgoApp.getContext();
		// The fallback is 44.5% of screen height, truncated, so 1920 gives 854.
		int defValue = (int) (DisplayUtils.getScreenHeightPx(ct) * 0.445f);
		return IgoApp.getInstance().getConfigInfo().getProperty(mSaveName, defValue);
	}
	
	public static void bindLayout(View view) {
		if (view != null) {
			mRootView = view;
			mRootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
		}
	}
}
