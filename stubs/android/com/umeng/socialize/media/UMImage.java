/*
 * Stand-in for UMeng share, which is not rebuilt: an image to share (a bitmap, a URL or a
 * drawable resource).
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private final String mSource;

    public UMImage(Context context, Bitmap bitmap) {
        mSource = "bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    public UMImage(Context context, String url) {
        mSource = url;
    }

    public UMImage(Context context, int resId) {
        mSource = "resource 0x" + Integer.toHexString(resId);
    }

    @Override
    public String toString() {
        return "image " + mSource;
    }
}
