/*
 * Wraps UMeng's ShareAction in static calls, one per platform and content kind. Web shares go
 * through web(), which fills in the title and thumbnail, and pictures go through bitmap(); both
 * end in share(), which needs ActivityStack to report a foreground activity. init() must hand the
 * platform keys to PlatformConfig before a share can reach those platforms. shareWeb builds the
 * URL of an interesting item's page and reports the outcome with toasts through a shared listener.
 */
package com.sellevan.igo.umeng.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.entity.InterestingInfo;
import com.sellevan.igo.umeng.UMengConst;
import com.sellevan.widgets.ToastShow;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Shares links and pictures to WeChat, Moments, QQ, QZone and Weibo through UMeng, from the
 * foreground activity. A link without thumb or title gets the app icon and the app name.
 */
public class UMengShare {

    /**
     * Passes the keys from UMengConst to UMeng; QQ and QZone share the one setQQZone entry.
     */
    public static void init() {
        PlatformConfig.setWeixin(UMengConst.S_WEIXIN_APP_ID, UMengConst.S_WEIXIN_APP_SECRET);
        PlatformConfig.setQQZone(UMengConst.S_QQ_APP_ID, UMengConst.S_QQ_APP_KEY);
        PlatformConfig.setSinaWeibo(UMengConst.S_SINA_APP_KEY, UMengConst.S_SINA_APP_SECRET,
                UMengConst.S_SINA_REDIRECT_URL);
    }

    /**
     * The four link wrappers differ only in the target platform; the caller's listener receives
     * the outcome.
     */
    public static void weixinWeb(String thumb, String title, String desc, String url, UMShareListener listener) {
        web(SHARE_MEDIA.WEIXIN, thumb, title, desc, url, listener);
    }

    public static void weixinCircleWeb(String thumb, String title, String desc, String url, UMShareListener listener) {
        web(SHARE_MEDIA.WEIXIN_CIRCLE, thumb, title, desc, url, listener);
    }

    public static void qqWeb(String thumb, String title, String desc, String url, UMShareListener listener) {
        web(SHARE_MEDIA.QQ, thumb, title, desc, url, listener);
    }

    public static void qzoneWeb(String thumb, String title, String desc, String url, UMShareListener listener) {
        web(SHARE_MEDIA.QZONE, thumb, title, desc, url, listener);
    }

    /**
     * The picture wrappers send the bitmap as the whole share, with no title or link.
     */
    public static void weixinBitmap(Bitmap bitmap, UMShareListener listener) {
        bitmap(SHARE_MEDIA.WEIXIN, bitmap, listener);
    }

    public static void weixinCircleBitmap(Bitmap bitmap, UMShareListener listener) {
        bitmap(SHARE_MEDIA.WEIXIN_CIRCLE, bitmap, listener);
    }

    public static void qqBitmap(Bitmap bitmap, UMShareListener listener) {
        bitmap(SHARE_MEDIA.QQ, bitmap, listener);
    }

    public static void qzoneBitmap(Bitmap bitmap, UMShareListener listener) {
        bitmap(SHARE_MEDIA.QZONE, bitmap, listener);
    }

    /**
     * Shares the item's page (the video page for video items, tag3 == 2) with its text and
     * picture; the outcome is shown as a toast.
     */
    public static void shareWeb(InterestingInfo info, SHARE_MEDIA media) {
        String page = info.getTag3() == 2 ? "interesting_video.xhtml" : "interesting_new.xhtml";
        // The title is passed as null, so web() puts in the app name; the item id becomes the "i"
        // query parameter, for example "interesting_new.xhtml?i=42".
        web(media, info.getSmallImage(), null, info.getText(),
                "http://www.share-site.example/" + page + "?i=" + info.getId(), sToastListener);
    }

    private static void web(SHARE_MEDIA media, String thumb, String title, String desc, String url,
                            UMShareListener listener) {
        // The application context is used here, so building the content does not need an activity.
        Context context = IgoApp.getContext();
        UMWeb web = new UMWeb(url);
        // A null or empty title becomes the app_name string; a given title is kept as is.
        web.setTitle(TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title);
        web.setDescription(desc);
        // An empty thumb falls back to the app's launcher icon, taken from its ApplicationInfo
        // resource id.
        web.setThumb(TextUtils.isEmpty(thumb) ? new UMImage(context, context.getApplicationInfo().icon)
                : new UMImage(context, thumb));
        share(media, web, listener);
    }

    private static void bitmap(SHARE_MEDIA media, Bitmap bitmap, UMShareListener listener) {
        share(media, new UMImage(IgoApp.getContext(), bitmap), listener);
    }

    private static void share(SHARE_MEDIA media, Object content, UMShareListener listener) {
        // The share runs from whatever activity ActivityStack reports as being in the foreground.
        new ShareAction(ActivityStack.getForgroundActivity()).setPlatform(media).withMedia(content)
                .setCallback(listener).share();
    }

    private static void toast(int resId) {
        Activity activity = ActivityStack.getForgroundActivity();
        // Falls back to the application context when no activity is in the foreground.
        ToastShow.centerShort(activity != null ? activity : IgoApp.getContext(), resId);
    }

    /**
     * Shared by every shareWeb call; onStart shows nothing, and each other outcome shows one
     * toast.
     */
    private static final UMShareListener sToastListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            toast(R.string.hint_share_succ);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            toast(R.string.hint_share_failed);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            toast(R.string.hint_share_cancel);
        }
    };
}
