package com.sellevan.igo.umeng.push;

import android.content.Context;
import android.util.Log;

import com.sellevan.common.AppChannel;
import com.sellevan.igo.umeng.UMengConst;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

/**
 * Registers for UMeng push. Runs in every process of the app, where IgoApp is not set up, so it
 * uses only the context it is given.
 */
public class UMengPush {

    /**
     * Call in every process at start; the channel id from AppChannel tags this install's
     * statistics.
     */
    public static void init(Context context) {
        UMConfigure.init(context, UMengConst.S_APPKEY, AppChannel.getChannelId(), UMConfigure.DEVICE_TYPE_PHONE,
                UMengConst.S_MESSAGE_SECRET);
        // Registration answers later through the callback; the token and failures are only logged,
        // nothing here keeps them.
        PushAgent.getInstance(context).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i("UMengPush", "registered, device token " + deviceToken);
            }

            @Override
            public void onFailure(String code, String message) {
                Log.w("UMengPush", "register failed: " + code + " " + message);
            }
        });
    }
}
