/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which is not rebuilt: banner sizes.
 */
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
