/*
 * Tracks the app's activities in static state shared by every caller. add pushes each new activity
 * and makes it current. setMainActivity takes the main one out of the stack. The switch methods
 * start the next activity from whichever one is current. Extras travel as a "count" plus numbered
 * "inputN" keys going in, and numbered "outputN" keys coming back through finishTop, which then
 * makes the stack top current or falls back to the main activity. add or setMainActivity must run
 * first, because every switch method returns false while no current activity is set.
 */
package com.sellevan.igo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sellevan.common.DisplayUtils;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Stack;

public class ActivityStack {

	/**
	 * Context used to start the next activity; null until add or setMainActivity assigns it.
	 */
	private static Activity S_CURR_ACTIVITY = null;
	/**
	 * Kept out of S_ACTIVITIES; finishTop never closes it and falls back to it once the stack is
	 * empty.
	 */
	private static Activity S_MAIN_ACTIVITY = null;// 主Activity，管理所有Activity
	private static Stack<Activity> S_ACTIVITIES = new Stack<Activity>();// 当前Activity列表

	/**
	 * 获取主Activity
	 * 
	 * @return
	 */
	public static Activity getMainActivity() {
		return S_MAIN_ACTIVITY;
	}

	/**
	 * 获取当前Activity
	 * 
	 * @return
	 */
	public static Activity getForgroundActivity() {
		return S_CURR_ACTIVITY;
	}

	/**
	 * 获取requestCode
	 * 
	 * @param className
	 * @return
	 */
	public static int getRequestCode(String className) {
		// Depends only on the name, so the same target class always yields the same code, and a
		// result handler can recompute it from the target's simple name to recognise its reply.
		return Math.abs(className.hashCode());
	}

	/**
	 * 添加Activity到栈
	 * 
	 * @param activity
	 */
	public static void add(Activity activity) {
		if (activity != null) {
			// The newest activity becomes current as well as the top of the stack.
			S_CURR_ACTIVITY = activity;
			S_ACTIVITIES.push(activity);
		}
	}

	/**
	 * 设置MainActivity
	 * 
	 * @param activity
	 */
	public static void setMainActivity(Activity activity) {
		S_MAIN_ACTIVITY = activity;
		S_CURR_ACTIVITY = S_MAIN_ACTIVITY;
		// Dropping the main activity from the stack, in case add pushed it earlier, keeps it from
		// being picked as the stack top; finishAll finishes it separately.
		S_ACTIVITIES.remove(activity);
	}

	/**
	 * 切换Activity
	 * 
	 * @param activityClass
	 * @param isCloseCurr
	 * @param firstObj
	 * @param strParams
	 */
	public static boolean switchActivity(Class<?> activityClass,
			boolean isCloseCurr, Serializable firstObj, String... strParams) {
		if (S_CURR_ACTIVITY != null) {
			Intent intent = new Intent(S_CURR_ACTIVITY, activityClass);
			// The count includes the Serializable: with two strings the target gets count 3,
			// input1 = firstObj, and the strings as input2 and input3.
			intent.putExtra("count", strParams.length + 1);
			intent.putExtra("input1", firstObj);
			for (int i = 0; i < strParams.length; i++) {
				intent.putExtra("input" + (i + 2), strParams[i]);
			}
			S_CURR_ACTIVITY.startActivity(intent);
			if (isCloseCurr) {
				S_CURR_ACTIVITY.finish();
				// The finished activity leaves the stack, but S_CURR_ACTIVITY still points at it
				// until add, setMainActivity or finishTop reassigns it.
				S_ACTIVITIES.remove(S_CURR_ACTIVITY);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 切换Activity，并需要回调
	 * 
	 * @param activityClass
	 * @param firstObj
	 * @param strParams
	 * @return
	 */
	public static boolean switchActivityForResult(Class<?> activityClass,
			Serializable firstObj, String... strParams) {
		if (S_CURR_ACTIVITY != null) {
			Intent intent = new Intent(S_CURR_ACTIVITY, activityClass);
			intent.putExtra("count", strParams.length + 1);
			intent.putExtra("input1", firstObj);
			for (int i = 0; i < strParams.length; i++) {
				intent.putExtra("input" + (i + 2), strParams[i]);
			}
			// Keyed on the target's simple name, the same code getRequestCode returns for that
			// name, so the caller can match the result.
			int requestCode = getRequestCode(activityClass.getSimpleName());
			S_CURR_ACTIVITY.startActivityForResult(intent, requestCode);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 关闭当前acitivity，并带回调值
	 * 
	 * @param activity
	 * @param objValue
	 * @param strValues
	 */
	public static void finishTop(Activity activity, Serializable objValue,
			String... strValues) {
		if (activity == null) {
			// A null argument means the current activity.
			activity = S_CURR_ACTIVITY;
		}
		if (activity != null) {
			// Called for the main activity this does nothing.
			if (activity != S_MAIN_ACTIVITY) {
				DisplayUtils.closeInputboard(activity);
				S_ACTIVITIES.remove(activity);
				Intent data = new Intent();
				data.putExtra("count", strValues.length + 1);
				// output1 carries objValue and the strings follow from output2, so count is the
				// number of strings plus one.
				data.putExtra("output1", objValue);
				if (strValues.length > 0) {
					for (int i = 0; i < strValues.length; i++) {
						data.putExtra("output" + (i + 2), strValues[i]);
					}
				}
				// The result must be set before finish for Android to deliver it to the caller.
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();

				// The next current activity is the most recently added one still tracked; with
				// none left it is the main activity.
				if (S_ACTIVITIES.size() > 0) {
					S_CURR_ACTIVITY = S_ACTIVITIES.lastElement();
				} else {
					S_CURR_ACTIVITY = S_MAIN_ACTIVITY;
				}
			}
		}
	}

	/**
	 * 切换Activity
	 * 
	 * @param activityClass
	 * @param isCloseCurr
	 * @param bundle
	 */
	public static boolean switchActivity(Class<?> activityClass,
			boolean isCloseCurr, Bundle bundle) {
		if (S_CURR_ACTIVITY != null) {
			Intent intent = new Intent(S_CURR_ACTIVITY, activityClass);
			// A null bundle starts the target with no extras.
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			S_CURR_ACTIVITY.startActivity(intent);
			if (isCloseCurr) {
				S_CURR_ACTIVITY.finish();
				S_ACTIVITIES.remove(S_CURR_ACTIVITY);
			}
			return true;
		} else {
			return false;
		}
	}
	

	/**
	 * 切换Activity
	 * 
	 * @param activityClass
	 * @param isCloseCurr
	 * @param params
	 */
	public static boolean switchActivity(Class<?> activityClass,
			boolean isCloseCurr, String... params) {
		if (S_CURR_ACTIVITY != null) {
			Intent intent = new Intent(S_CURR_ACTIVITY, activityClass);
			// Unlike the Serializable overload, count equals the number of strings and they start
			// at input1.
			intent.putExtra("count", params.length);
			for (int i = 0; i < params.length; i++) {
				intent.putExtra("input" + (i + 1), params[i]);
			}
			S_CURR_ACTIVITY.startActivity(intent);
			if (isCloseCurr) {
				S_CURR_ACTIVITY.finish();
				S_ACTIVITIES.remove(S_CURR_ACTIVITY);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 切换Activity，并需要回调
	 * 
	 * @param activityClass
	 * @param strParams
	 * @return
	 */
	public static boolean switchActivityForResult(Class<?> activityClass,
			String... strParams) {
		if (S_CURR_ACTIVITY != null) {
			Intent intent = new Intent(S_CURR_ACTIVITY, activityClass);
			intent.putExtra("count", strParams.length);
			for (int i = 0; i < strParams.length; i++) {
				intent.putExtra("input" + (i + 1), strParams[i]);
			}
			int requestCode = getRequestCode(activityClass.getSimpleName());
			S_CURR_ACTIVITY.startActivityForResult(intent, requestCode);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 关闭当前acitivity，并带回调值
	 * 
	 * @param activity
	 * @param strValues
	 */
	public static void finishTop(Activity activity, String... strValues) {
		if (activity == null) {
			activity = S_CURR_ACTIVITY;
		}
		if (activity != null) {
			if (activity != S_MAIN_ACTIVITY) {
				DisplayUtils.closeInputboard(activity);
				S_ACTIVITIES.remove(activity);
				// With no strings no result is set, so the caller receives Android's default
				// RESULT_CANCELED.
				if (strValues.length > 0) {
					Intent data = new Intent();
					data.putExtra("count", strValues.length);
					for (int i = 0; i < strValues.length; i++) {
						data.putExtra("output" + (i + 1), strValues[i]);
					}
					activity.setResult(Activity.RESULT_OK, data);
				}
				activity.finish();

				if (S_ACTIVITIES.size() > 0) {
					S_CURR_ACTIVITY = S_ACTIVITIES.lastElement();
				} else {
					S_CURR_ACTIVITY = S_MAIN_ACTIVITY;
				}
			}
		}
	}

	/**
	 * 关闭所有Activity
	 */
	public static void finishAll() {
		// Finishes every tracked activity, then clears the stack; the main activity is finished on
		// its own because setMainActivity keeps it out of the stack.
		for (Enumeration<Activity> e = S_ACTIVITIES.elements(); e
				.hasMoreElements();) {
			Activity a = e.nextElement();
			if (a != null) {
				a.finish();
			}
		}
		S_ACTIVITIES.clear();
		S_MAIN_ACTIVITY.finish();
	}
}
