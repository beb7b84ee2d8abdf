/*
 * Wraps the Umeng analytics SDK. init sets the SDK up with the app key and channel, activities
 * report onResume and onPause, reading durations are sent as valued events, and login and logout
 * tie the statistics to the current user profile.
 */
package com.sellevan.igo.umeng.statis;

import android.content.Context;
import android.text.TextUtils;

import com.sellevan.common.AppChannel;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.umeng.UMengConst;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class UMengStatis {

    public static void init(Context context) {
        UMConfigure.init(context, UMengConst.S_APPKEY, AppChannel.getChannelId(), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_DUM_NORMAL);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    private static void setReadTime(Context context, String key, int readSecond) {
        // Sends the seconds as the numeric value of an event named by key, with no extra
        // attributes.
        MobclickAgent.onEventValue(context, key, null, readSecond);
    }

    public static void setTextReadTime(Context context, int readSecond) {
        setReadTime(context, "text_read_time", readSecond);
    }

    public static void setPictureReadTime(Context context, int readSecond) {
        setReadTime(context, "picture_read_time", readSecond);
    }

    public static void setVideoReadTime(Context context, int readSecond) {
        setReadTime(context, "video_read_time", readSecond);
    }

    public static void setYuleReadTime(Context context, int readSecond) {
        setReadTime(context, "yule_read_time", readSecond);
    }

    public static void login() {
        // Reads the platform and id from the app's current user info, so call this only after that
        // info is filled in.
        String platform = IgoApp.getInstance().getUserInfo().getPlatform();
        // A null or empty platform falls back to "mobile", so the sign-in always carries a
        // non-empty provider string.
        platform = TextUtils.isEmpty(platform) ? "mobile" : platform;
        MobclickAgent.onProfileSignIn(
                platform, IgoApp.getInstance().getUserInfo().getId());
    }

    public static void logout() {
        MobclickAgent.onProfileSignOff();
    }
}
