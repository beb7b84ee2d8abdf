/*
 * Keeps string settings in one private preference file reopened by name on every call; writes use
 * apply(), so later reads in this process see the new value before it reaches disk.
 */
package com.sellevan.common;

import android.content.Context;
import android.content.SharedPreferences;

/** Key/value settings in SharedPreferences. */
public class SPConfig {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("sp_config", Context.MODE_PRIVATE);
    }

    public static String getPropertyAsString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void setProperty(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }
}
