/*
 * Static helpers report whether the app holds given Android permissions. The four allow methods
 * each test one fixed permission through checkCallingOrSelfPermission, so a grant to either the
 * calling process or this app counts. checkPermissions tests any list on API 23 and up and can ask
 * the user for the missing ones.
 */
package com.sellevan.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    public static boolean allowRecordAudio(Context context) {
        boolean permission=false;
        if (context.checkCallingOrSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
            permission = true;
        }
        return permission;
    }
    public static boolean allowCamera(Context context) {
        boolean permission = false;
        if (context.checkCallingOrSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
            permission = true;
        }
        return permission;
    }

    public static boolean allowWriteExternalStorage(Context context) {
        boolean permission = false;
        if (context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            permission = true;
        }
        return permission;
    }

    public static boolean allowReadExternalStorage(Context context) {
        boolean permission = false;
        if (context.checkCallingOrSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            permission = true;
        }
        return permission;
    }

    /**
     * Returns true below API 23, where permissions are granted at install, and true for an empty
     * list. Otherwise it returns false if any is missing, and when requestForDenied is set it
     * requests only the missing ones. The answer arrives later in the activity's
     * onRequestPermissionsResult with requestCode, so the returned value reflects the state before
     * that prompt.
     */
    public static boolean checkPermissions(Activity activity, boolean requestForDenied, int requestCode, String... permissions) { //检测程序所需权限
        boolean permission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> lackedPermission = new ArrayList<>();
            for (String perm : permissions) {
                if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    lackedPermission.add(perm);
                }
            }
            permission = (lackedPermission.size() == 0);
            //如果遇到缺少权限时直接要求用户授权
            if (!permission && requestForDenied) {
                String[] requestPermissions = new String[lackedPermission.size()];
                lackedPermission.toArray(requestPermissions);
                activity.requestPermissions(requestPermissions, requestCode);
            }
        }
        return permission;
    }

}
