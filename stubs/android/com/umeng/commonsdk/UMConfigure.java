/*
 * Stand-in for the UMeng common SDK, which is not rebuilt: records (logs under the tag "UMeng")
 * the configuration it is given.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i("UMeng", "UMConfigure.init appKey=" + appKey + " channel=" + channel + " deviceType=" + deviceType);
    }
}
