package com.sellevan.igo.sharesdk.sms;

import android.content.Context;

import cn.smssdk.SMSSDK;

/**
 * Verification SMS through the Mob SMS service, for when the server leaves sending to the client
 * ("mob.com"). The server checks the code the user types.
 */
public class SMSUtils {

    /** Template values that must be set to real credentials. */
    private static final String S_APP_KEY = "YOUR_MOB_APP_KEY";
    private static final String S_APP_SECRET = "YOUR_MOB_APP_SECRET";

    /**
     * Read and set only inside the synchronized method, so the SDK is set up once per process.
     */
    private static boolean sInited;

    /** Asks for a code to be sent to the mainland China (+86) mobile number. */
    public static synchronized void sendChineseSms(Context context, String mobile) {
        if (!sInited) {
            SMSSDK.initSDK(context.getApplicationContext(), S_APP_KEY, S_APP_SECRET);
            sInited = true;
        }
        // Country code without the plus sign; the number is passed as given.
        SMSSDK.getVerificationCode("86", mobile);
    }
}
