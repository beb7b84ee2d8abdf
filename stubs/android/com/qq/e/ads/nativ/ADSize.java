/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which is not rebuilt: the size, in dp, asked
 * of a native express ad (the placeholders take the width of their row and wrap their height).
 */
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int AUTO_HEIGHT = -2;

    public ADSize(int widthDp, int heightDp) {
    }
}
