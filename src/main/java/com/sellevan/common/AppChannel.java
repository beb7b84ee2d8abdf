package com.sellevan.common;

/**
 * The distribution channel this build is made for. The server's showADMarkets list enables ads
 * when it contains the channel id.
 */
public class AppChannel {

    /**
     * Must match the id the server lists in showADMarkets for this build's channel.
     */
    private static final String S_CHANNEL_ID = "official";
    private static final String S_CHANNEL_NAME = "官方网站";

    public static String getChannelId() {
        return S_CHANNEL_ID;
    }

    public static String getChannelName() {
        return S_CHANNEL_NAME;
    }
}
