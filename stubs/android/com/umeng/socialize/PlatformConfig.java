/*
 * Stand-in for UMeng share, which is not rebuilt: records (logs under the tag "UMeng") the
 * platform keys it is given.
 */
package com.umeng.socialize;

import android.util.Log;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
        Log.i("UMeng", "PlatformConfig.setWeixin " + appId);
    }

    public static void setQQZone(String appId, String appKey) {
        Log.i("UMeng", "PlatformConfig.setQQZone " + appId);
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        Log.i("UMeng", "PlatformConfig.setSinaWeibo " + appKey + " " + redirectUrl);
    }
}
