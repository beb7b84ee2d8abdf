/*
 * Stand-in for UMeng push, which is not rebuilt: records (logs under the tag "UMeng") its calls;
 * register succeeds at once with a device token made from the device id. No message is ever
 * pushed.
 */
package com.umeng.message;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class PushAgent {

    private final Context mContext;

    private PushAgent(Context context) {
        mContext = context;
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void onAppStart() {
        Log.i("UMeng", "PushAgent.onAppStart " + mContext.getClass().getSimpleName());
    }

    public void register(IUmengRegisterCallback callback) {
        String token = "push-" + Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i("UMeng", "PushAgent.register " + token);
        callback.onSuccess(token);
    }
}
