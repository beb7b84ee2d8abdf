/*
 * Builds names from the current time in Locale.US digits; two calls within the same millisecond
 * return the same name.
 */
package com.sellevan.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

    /** prefix + a millisecond timestamp (yyyyMMdd_HHmmss_SSS) + suffix. */
    public static String getUniqueFileName(String prefix, String suffix) {
        return prefix + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + suffix;
    }
}
