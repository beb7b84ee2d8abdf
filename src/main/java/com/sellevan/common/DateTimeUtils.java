package com.sellevan.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    /** Relative time such as "刚刚", "5分钟前", "3小时前", "2天前"; older than 30 days as yyyy-MM-dd. */
    public static String getFriendlyDisplayTime(long millis) {
        // Java division truncates toward zero, so a future time gives minutes below 1 and shows
        // "刚刚".
        long minutes = (System.currentTimeMillis() - millis) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            // Truncated: 119 minutes shows as 1 hour.
            return minutes / 60 + "小时前";
        } else if (minutes < 30 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        // Formatted in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /** Seconds since the epoch. */
    public static long getTimestamp10(Date date) {
        return date.getTime() / 1000;
    }

    /** Milliseconds since the epoch. */
    public static long getTimestamp13(Date date) {
        return date.getTime();
    }

    /** The date in text read with pattern, or null when it does not match. */
    public static Date parseDate(String pattern, String text) {
        try {
            // parse needs only a leading match, so trailing text is ignored. The format is lenient
            // by default.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (Exception e) {
            return null;
        }
    }
}
