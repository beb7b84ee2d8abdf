package com.sellevan.igo.utils;

import android.text.TextUtils;

public class TextReplacer {
    public static String ReplaceSymbols(String content) {
        // Both null and "" return "", so callers never receive null.
        if (content == null || TextUtils.isEmpty(content)) {
            return "";
        }
        // Only the &quot; entity is decoded. Other HTML entities pass through unchanged.
        String temp = content.replaceAll("&quot;", "\"");

        // Matches self-closing br tags with any spacing, such as "<br/>" or "< br / >", and turns
        // each into CRLF. A plain "<br>" without a slash is left as it is.
        temp = temp.replaceAll("<\\s*br\\s*/\\s*>", "\r\n");

        return temp;
    }
}
