/*
 * Stand-in for UMeng share, which is not rebuilt: share() records (logs under the tag "UMeng")
 * what would be shared and reports the share as done to the listener, on the main looper.
 * Without an activity to share from, it reports an error.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareAction {

    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private Object mMedia;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    /** A UMWeb or a UMImage. */
    public ShareAction withMedia(Object media) {
        mMedia = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void share() {
        Log.i("UMeng", "ShareAction.share " + mPlatform + " " + mMedia);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                mListener.onStart(mPlatform);
                if (mActivity == null) {
                    mListener.onError(mPlatform, new IllegalStateException("No activity to share from"));
                } else {
                    mListener.onResult(mPlatform);
                }
            }
        });
    }
}
