/*
 * Stand-in for UMeng analytics, which is not rebuilt: records (logs under the tag "UMeng") each
 * call instead of reporting it.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    public enum EScenarioType {
        E_DUM_NORMAL
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        record("setScenarioType " + type);
    }

    public static void onResume(Context context) {
        record("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        record("onPause " + context.getClass().getSimpleName());
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
        record("onEventValue " + eventId + " " + attributes + " " + value);
    }

    public static void onProfileSignIn(String provider, String uid) {
        record("onProfileSignIn " + provider + " " + uid);
    }

    public static void onProfileSignOff() {
        record("onProfileSignOff");
    }

    private static void record(String call) {
        Log.i("UMeng", "MobclickAgent." + call);
    }
}
