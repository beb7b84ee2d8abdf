/*
 * Stand-in for the Mob SMS SDK (cn.smssdk), which is not rebuilt: logs (tag "SMSSDK") each
 * request instead of sending an SMS.
 */
package cn.smssdk;

import android.content.Context;
import android.util.Log;

public class SMSSDK {

    public static void initSDK(Context context, String appKey, String appSecret) {
        Log.i("SMSSDK", "initSDK appKey=" + appKey);
    }

    public static void getVerificationCode(String country, String phone) {
        Log.i("SMSSDK", "getVerificationCode +" + country + " " + phone);
    }
}
