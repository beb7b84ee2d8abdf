/*
 * Stand-in for the Xiaomi account OAuth SDK, which is not rebuilt. startGetAccessToken starts
 * the (customised) authorize activity, which completes the future with a token made here once
 * it has shown. callOpenApi("/user/profile") answers the profile of the user of such a token:
 * the same user for every token of one device.
 */
package com.xiaomi.account.openauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class XiaomiOAuthorize {

    /** The future of the authorization in progress. */
    private static XiaomiOAuthFuture<XiaomiOAuthResults> sPending;

    private Class<? extends AuthorizeActivityBase> mActivityClass = AuthorizeActivityBase.class;

    public XiaomiOAuthorize setAppId(long appId) {
        return this;
    }

    public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
        return this;
    }

    public XiaomiOAuthorize setScope(int[] scope) {
        return this;
    }

    public XiaomiOAuthorize setKeepCookies(boolean keepCookies) {
        return this;
    }

    public XiaomiOAuthorize setCustomizedAuthorizeActivityClass(Class<? extends AuthorizeActivityBase> cls) {
        mActivityClass = cls;
        return this;
    }

    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetAccessToken(Activity activity) {
        XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthFuture<>();
        synchronized (XiaomiOAuthorize.class) {
            if (sPending != null) {
                sPending.set(null);
            }
            sPending = future;
        }
        activity.startActivity(new Intent(activity, mActivityClass));
        return future;
    }

    /** Called by the authorize activity: grants a token (or cancels when !granted). */
    static synchronized void finishAuthorize(Context context, boolean granted) {
        if (sPending != null) {
            sPending.set(granted ? new XiaomiOAuthResults(userId(context) + "." + UUID.randomUUID(),
                    UUID.randomUUID().toString()) : null);
            sPending = null;
        }
    }

    public XiaomiOAuthFuture<String> callOpenApi(Context context, long appId, String path, String accessToken,
                                                 String macKey, String macAlgorithm) {
        XiaomiOAuthFuture<String> future = new XiaomiOAuthFuture<>();
        int dot = accessToken == null ? -1 : accessToken.indexOf('.');
        if ("/user/profile".equals(path) && dot > 0) {
            String userId = accessToken.substring(0, dot);
            future.set("{\"result\":\"ok\",\"data\":{\"userId\":\"" + userId + "\",\"miliaoNick\":\"小米用户"
                    + userId.substring(Math.max(0, userId.length() - 4)) + "\",\"miliaoIcon_320\":\"\"}}");
        } else {
            future.set("{\"result\":\"error\",\"code\":96013,\"description\":\"invalid token or path\"}");
        }
        return future;
    }

    /** A number that stands for this device's Xiaomi account. */
    private static String userId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return String.valueOf(1000000000L + ((id + Build.MODEL).hashCode() & 0x7fffffffL));
    }
}
