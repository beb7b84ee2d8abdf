/*
 * Gathers the UMeng app key and push message secret, plus the WeChat, QQ and Sina Weibo app IDs,
 * keys, secrets and redirect URL. UMengPush and UMengShare read these values when they set up
 * UMeng.
 */
package com.sellevan.igo.umeng;

/**
 * UMeng keys. Template values that must be set to real credentials.
 */
public class UMengConst {
    public static final String S_APPKEY = "YOUR_UMENG_APPKEY";
    public static final String S_MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";

    public static final String S_WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String S_WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";
    public static final String S_QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String S_QQ_APP_KEY = "YOUR_QQ_APP_KEY";
    public static final String S_SINA_APP_KEY = "YOUR_SINA_APP_KEY";
    public static final String S_SINA_APP_SECRET = "YOUR_SINA_APP_SECRET";
    public static final String S_SINA_REDIRECT_URL = "YOUR_SINA_REDIRECT_URL";
}
