/*
 * Stand-in for UMeng share, which is not rebuilt: QQ and Weibo sign-in complete, on the main
 * looper, with an identity made from the platform and the device (the same on every sign-in)
 * and a fresh access token; the platform counts as authorized until deleteOauth.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class UMShareAPI {

    private static final UMShareAPI S_INSTANCE = new UMShareAPI();

    private final Set<SHARE_MEDIA> mAuthorized = EnumSet.noneOf(SHARE_MEDIA.class);

    public static UMShareAPI get(Context context) {
        return S_INSTANCE;
    }

    /** No platform app is started, so no result comes back here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public synchronized boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return mAuthorized.contains(platform);
    }

    public void getPlatformInfo(final Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                // Unlike the real SDK, which also signs in through other platforms such as WeChat,
                // this stub gives sign-in only for QQ and Sina.
                if (platform != SHARE_MEDIA.QQ && platform != SHARE_MEDIA.SINA) {
                    listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE_INFO,
                            new UnsupportedOperationException("No sign-in with " + platform));
                    return;
                }
                // The profile is made up rather than fetched: the uid is the lower-case platform
                // name, an underscore and the hex hash of the device id plus model, and the gender
                // and empty icon URL are fixed values.
                String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                String key = Integer.toHexString((id + Build.MODEL).hashCode());
                Map<String, String> data = new HashMap<>();
                data.put("uid", platform.name().toLowerCase() + "_" + key);
                data.put("name", (platform == SHARE_MEDIA.QQ ? "QQ用户" : "微博用户") + key);
                data.put("gender", "男");
                data.put("iconurl", "");
                data.put("accessToken", UUID.randomUUID().toString());
                data.put("description", "");
                synchronized (UMShareAPI.this) {
                    mAuthorized.add(platform);
                }
                Log.i("UMeng", "UMShareAPI.getPlatformInfo " + platform + " " + data.get("uid"));
                listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE_INFO, data);
            }
        });
    }

    public synchronized void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        mAuthorized.remove(platform);
        Log.i("UMeng", "UMShareAPI.deleteOauth " + platform);
        if (listener != null) {
            listener.onComplete(platform, UMAuthListener.ACTION_DELETE, null);
        }
    }
}
