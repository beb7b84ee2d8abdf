/*
 * Holds a Xiaomi app id and key as public, non-final static strings.
 */
package com.sellevan.igo.xiaomi;

public class XiaomiConst {
    public static String S_APP_ID = "YOUR_XIAOMI_APP_ID";
    public static String S_APP_KEY = "YOUR_XIAOMI_APP_KEY";

}
