/*
 * Stand-in for the Xiaomi account OAuth SDK, which is not rebuilt: the token an authorization
 * gave.
 */
package com.xiaomi.account.openauth;

public class XiaomiOAuthResults {
    private final String mAccessToken;
    private final String mMacKey;

    XiaomiOAuthResults(String accessToken, String macKey) {
        mAccessToken = accessToken;
        mMacKey = macKey;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getMacKey() {
        return mMacKey;
    }

    public String getMacAlgorithm() {
        return "HmacSHA1";
    }
}
