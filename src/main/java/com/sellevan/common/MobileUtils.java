/*
 * Checks a mobile number with an anchored regex, so find() succeeds only when the whole string
 * matches.
 */
package com.sellevan.common;

import java.util.regex.Pattern;

public class MobileUtils {

    public static boolean isChineseMobile(String mobile) {
        // 大陆手机的规则：以1开头的11位数字

        Pattern p = Pattern.compile("^[1][0-9]{10}$");
        return p.matcher(mobile).find();
    }

}
