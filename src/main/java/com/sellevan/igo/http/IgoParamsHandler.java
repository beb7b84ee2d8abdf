/*
 * Adds common parameters to requests bound for the app's API: the session id when one exists, the
 * user id, a timestamp in seconds, a signed token, the platform name and the app version code.
 * Requests to any other URL pass through untouched.
 */
package com.sellevan.igo.http;

import android.text.TextUtils;

import com.sellevan.common.PackageUtils;
import com.sellevan.common.StringUtils;
import com.sellevan.common.http.IParamsCommonHandler;
import com.sellevan.igo.AppUrls;
import com.sellevan.igo.IgoApp;

import java.util.HashMap;
import java.util.Map;

public class IgoParamsHandler implements IParamsCommonHandler {

    /**
     * The token is the MD5 of three joined parts: the first four characters of MD5(uid), then the
     * key, then the last four characters of MD5(timestamp).
     */
    private String buildToken(String uid, String timestamp, String key) {
        String seg1 = StringUtils.md5(uid);
        String seg2 = StringUtils.md5(timestamp);

        String seg3 = seg1.substring(0, 4) + key + seg2.substring(seg2.length() - 4, seg2.length());
        return StringUtils.md5(seg3);
    }

    private void addSign(Map<String, String> params) {
        params.put("uid", AppUrls.S_UID);

        //时间戳
        long timestamp = System.currentTimeMillis() / 1000;
        // Seconds, not milliseconds; the same string goes into the token, so the sent timestamp
        // and the token always agree.
        params.put("timestamp", timestamp + "");

        //token
        String token = buildToken(AppUrls.S_UID, timestamp + "", AppUrls.S_API_KEY);
        params.put("token", token);

        //平台
        params.put("platform", "android");

        //版本号
        params.put("version", PackageUtils.getVersionCode(IgoApp.getContext()) + "");
    }

    @Override
    public Map<String, String> handleParams(String url, Map<String, String> params) {
        // The URL is lower-cased before the prefix test, so only a prefix written in lower case
        // can match. A null map is replaced with a new one, while a non-null map is filled in
        // place.
        if (url.toLowerCase().startsWith(AppUrls.S_API_URL)) {
            if (params == null) {
                params = new HashMap<>();
            }

            //添加sid
            String sid = IgoApp.getInstance().getSystemInfo().getSessionId();
            if (!TextUtils.isEmpty(sid)) {
                params.put("sid", sid);
            }

            //添加签名
            addSign(params);
        }

        return params;
    }
}
