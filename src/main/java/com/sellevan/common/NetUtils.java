/*
 * Classifies the current connection from ConnectivityManager's active network into one of four
 * states; the HTTP requests report NONE through onNetworkDisconnected instead of connecting.
 */
package com.sellevan.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    public enum NetState {
        NONE, WIFI, MOBILE, OTHER
    }

    /** The state of the active network from ConnectivityManager; NONE when nothing is connected. */
    public static NetState getNetState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetState.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetState.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetState.MOBILE;
            default:
                // Any connected type other than Wi-Fi or mobile is reported as OTHER.
                return NetState.OTHER;
        }
    }
}
