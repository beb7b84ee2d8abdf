/*
 * Looks up this app's own PackageInfo afresh on every call and returns its version code or name.
 */
package com.sellevan.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {

    private static PackageInfo getInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always resolve, so a failed lookup surfaces as an
            // unchecked exception rather than a default value.
            throw new IllegalStateException(e);
        }
    }

    public static int getVersionCode(Context context) {
        return getInfo(context).versionCode;
    }

    public static String getVersionName(Context context) {
        return getInfo(context).versionName;
    }
}
