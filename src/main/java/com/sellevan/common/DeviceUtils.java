package com.sellevan.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.util.UUID;

public class DeviceUtils {

    /**
     * The external storage root plus relDir, created if missing, always ending in a separator.
     */
    public static String getWritePath(String relDir) {
        // relDir is appended as is, so it needs a leading separator, e.g. "/app/img".
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + relDir;
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }
        // The mkdirs result is not checked, so the path is returned even when the directory could
        // not be made.
        new File(path).mkdirs();
        return path;
    }

    /**
     * A stable id of this device (at most 32 chars): ANDROID_ID, or else a random UUID kept in
     * SharedPreferences.
     */
    public static String getUniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID falls back to the stored random id.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        id = sp.getString("unique_id", null);
        if (id == null) {
            // Removing the dashes leaves 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // apply writes in the background, but later reads in this process see the value at
            // once.
            sp.edit().putString("unique_id", id).apply();
        }
        return id;
    }
}
