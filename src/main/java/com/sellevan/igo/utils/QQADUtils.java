/*
 * Keeps four cached batches of native express ad views from the com.qq.e ad SDK (text, image,
 * video and an entertainment feed), each held as a live list that readers draw from plus a
 * prefetch list filled in the background. Each load method builds a NativeExpressAD sized to the
 * screen width. When the SDK's onADLoaded callback fires, it hands the views to the matching reset
 * method, which either replaces the live list, destroying the views it held, or replaces the
 * prefetch list. update() later moves each non-empty prefetch batch into its live list. Each of
 * the eight lists has its own lock object, and every live getter reads under its list's lock, so a
 * reader never sees a live list halfway through replacement.
 */
package com.sellevan.igo.utils;

import android.content.Context;

import com.sellevan.common.DisplayUtils;
import com.sellevan.igo.IgoApp;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class QQADUtils {

    /**
     * Passed together with a slot id to every NativeExpressAD built in this class.
     */
    public static final String AppId = "YOUR_APP_ID";
    /**
     * This id and the next three each feed one load method: text, image, video, and loadEntAdList,
     * in that order.
     */
    public static final String TextFlowBannerId = "YOUR_TEXT_FLOW_BANNER_ID";
    public static final String ImageFlowBannerId = "YOUR_IMAGE_FLOW_BANNER_ID";
    public static final String VideoFlowBannerId = "YOUR_VIDEO_FLOW_BANNER_ID";
    public static final String YulekuaibaoBannerId = "YOUR_YULEKUAIBAO_BANNER_ID";

    public static final String SplashId = "YOUR_SPLASH_ID";

    public static final String CommentBannerId = "YOUR_COMMENT_BANNER_ID";

    public static final String ShareBannerId = "YOUR_SHARE_BANNER_ID";

    public static final String WebViewBannerId = "YOUR_WEBVIEW_BANNER_ID";


    /**
     * Startup entry point that requests all four live batches, but only when the system info
     * reports ad markets as shown; otherwise nothing is requested and the lists are left as they
     * are.
     */
    public static void init() {
        if (IgoApp.getInstance().getSystemInfo().isShowADMarkets()) {
            loadAdViews(IgoApp.getContext());
        }
    }

    /**
     * Raised by update() whenever it promotes a prefetched batch, so readers can tell the live
     * list now holds new views; within this class these flags are only ever set to true, never
     * cleared.
     */
    public static boolean sTextADNeedRefresh;
    public static boolean sImageADNeedRefresh;
    public static boolean sVideoADNeedRefresh;

    /**
     * Sends all four requests in live mode; each result arrives through its SDK callback and
     * replaces its live list, destroying the views that list held before.
     */
    public static void loadAdViews(Context context) {
        loadTextAdList(context, false);
        loadImageAdList(context,false);
        loadVideoAdList(context,false);

        loadEntAdList(context, false);
    }

    /**
     * Uses the same ad-market gate as init(), but fills the prefetch lists instead, so the live
     * lists readers are using stay untouched until update() runs.
     */
    public static void prefetch() {
        if (IgoApp.getInstance().getSystemInfo().isShowADMarkets()) {
            prefetchAdViews(IgoApp.getContext());
        }
    }

    /**
     * Requests a category only while its prefetch list is empty, so a batch already waiting for
     * update() is not fetched again. Because onNoAD does nothing, a failed request leaves that
     * list empty and the next call here retries it.
     */
    public static void prefetchAdViews(Context context) {
        if (sPrefetchTextAdViews.size() == 0) {
            loadTextAdList(context, true);
        }
        if (sPrefetchImageAdViews.size() == 0) {
            loadImageAdList(context, true);
        }
        if (sPrefetchVideoAdViews.size() == 0) {
            loadVideoAdList(context, true);
        }
        if (sPrefetchEntAdViews.size() == 0) {
            loadEntAdList(context, true);
        }
    }

    /**
     * Promotes each non-empty prefetched batch into its live list, destroying the views the live
     * list held before, then clears the prefetched list and raises the refresh flags so callers
     * know to reload. The text, image and video batches each set a flag; the entertainment batch
     * has none.
     */
    public static void update() {
        if (sPrefetchTextAdViews.size() > 0) {
            // The prefetch lock is held while the reset below takes sTextAdLock, so the nesting
            // order is always prefetch lock first, then live lock.
            synchronized (sPrefetchTextAdLock) {
                // This is a live reset: it destroys the current live views, then copies these
                // references into sTextAdViews.
                resetTextAdViews(sPrefetchTextAdViews, false);
                // Must follow the copy above; clearing first would hand the reset an empty list,
                // leaving the live list empty after its views were destroyed.
                sPrefetchTextAdViews.clear();
                sTextADNeedRefresh = true;
            }
        }
        if (sPrefetchImageAdViews.size() > 0) {
            // Same copy-then-clear order and lock nesting as the text block.
            synchronized (sPrefetchImageAdLock) {
                resetImageAdViews(sPrefetchImageAdViews, false);
                sPrefetchImageAdViews.clear();
                sImageADNeedRefresh = true;
            }
        }
        if (sPrefetchVideoAdViews.size() > 0) {
            // Same copy-then-clear order; the live video reset also attaches the media listeners
            // to these views.
            synchronized (sPrefetchVideoAdLock) {
                resetVideoAdViews(sPrefetchVideoAdViews, false);
                sPrefetchVideoAdViews.clear();
                sVideoADNeedRefresh = true;
            }
        }

        if (sPrefetchEntAdViews.size() > 0) {
            // Same order once more, with the entertainment locks.
            synchronized (sPrefetchEntAdLock) {
                resetEntAdViews(sPrefetchEntAdViews, false);
                sPrefetchEntAdViews.clear();
            }
        }
    }

    /**
     * 文字广告
     */

    private static List<NativeExpressADView> sTextAdViews = new ArrayList<>();
    /**
     * Guards sTextAdViews: the live reset and all three text getters take it before touching the
     * list.
     */
    private static Object sTextAdLock = new Object();
    /**
     * Prefetched text views waiting for update(); resetTextAdViews fills it when prefetch is set,
     * and update() empties it after promotion.
     */
    private static List<NativeExpressADView> sPrefetchTextAdViews = new ArrayList<>();
    /**
     * Held while resetTextAdViews overwrites the prefetch text list and while update() promotes
     * and clears it.
     */
    private static Object sPrefetchTextAdLock = new Object();

    /**
     * Routes a freshly loaded batch by the prefetch flag. The live path destroys every view it
     * currently holds before replacing the contents, so a caller still holding one of those views
     * from an earlier getter now holds a destroyed view. The prefetch path overwrites the waiting
     * batch without calling destroy on it. Only references are copied from adList, so the caller
     * may clear its own list afterwards, as update() does.
     */
    public static void resetTextAdViews(List<NativeExpressADView> adList, boolean prefetch) {
        if (!prefetch)
        {
            synchronized (sTextAdLock) {
                // The cached size j stays valid for the whole loop because every writer to this
                // list needs sTextAdLock, which is held here.
                for (int i = 0, j = sTextAdViews.size(); i < j; i++) {
                    NativeExpressADView ev = sTextAdViews.get(i);
                    ev.destroy();
                }
                sTextAdViews.clear();
                sTextAdViews.addAll(adList);
            }
        }
        else
        {
            synchronized (sPrefetchTextAdLock) {
                sPrefetchTextAdViews.clear();
                sPrefetchTextAdViews.addAll(adList);
            }
        }
    }

    /**
     * Returns a new list holding the current views, so callers can iterate without the lock and
     * are unaffected by a later clear. The views themselves are still shared and may be destroyed
     * by the next live reset.
     */
    public static List<NativeExpressADView> getTextAdViews() {
        List<NativeExpressADView> list = new ArrayList<>();
        synchronized (sTextAdLock) {
            list.addAll(sTextAdViews);
        }
        return list;
    }

    /**
     * Returns null for any index outside 0 to size minus 1 (for example index 3 of a three-view
     * list) rather than throwing.
     */
    public static NativeExpressADView getTextAdView(int index) {
        synchronized (sTextAdLock) {
            if (index < 0 || index >= sTextAdViews.size()) {
                return null;
            } else {
                return sTextAdViews.get(index);
            }
        }
    }

    public static int getTextAdViewSize() {
        synchronized (sTextAdLock) {
            return sTextAdViews.size();
        }
    }

    /**
     * Builds one request whose width is the full screen width converted from pixels to dp, with
     * the height left to the SDK through AUTO_HEIGHT. The listener captures the prefetch flag, so
     * the result lands in the list chosen at request time even though it arrives later. Only
     * onADLoaded acts; every other callback, including onNoAD, leaves the lists as they were.
     */
    public static void loadTextAdList(Context context, final boolean prefetch) {
        int displayWidthP = DisplayUtils.getScreenWidthPx(context);
        int displayWidthD = DisplayUtils.px2dp(context, displayWidthP);
        ADSize adSize = new ADSize(displayWidthD, ADSize.AUTO_HEIGHT);
        NativeExpressAD nativeExpressAD = new NativeExpressAD(context, adSize, AppId, TextFlowBannerId,
            new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onNoAD(AdError adError) {
                }

                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    resetTextAdViews(list, prefetch);
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                }
            });
        // Video creatives in this slot autoplay only on Wi-Fi and start muted; every request in
        // this class is given the same option.
        VideoOption.Builder videoOptionBuilder =
            new VideoOption.Builder().setAutoPlayPolicy(
                VideoOption.AutoPlayPolicy.WIFI).setAutoPlayMuted(true);
        nativeExpressAD.setVideoOption(videoOptionBuilder.build());
        // Asks the SDK for a batch of 7 ads; whatever batch comes back becomes one list as a
        // whole.
        nativeExpressAD.loadAD(7);
    }

    /**
     * 娱乐快报
     */

    private static List<NativeExpressADView> sEntAdViews = new ArrayList<>();
    /**
     * Guards sEntAdViews in the live reset and in both entertainment getters.
     */
    private static Object sEntAdLock = new Object();
    /**
     * Entertainment batch waiting for update(); prefetchAdViews requests a new one only once this
     * list is empty.
     */
    private static List<NativeExpressADView> sPrefetchEntAdViews = new ArrayList<>();
    /**
     * Held while resetEntAdViews overwrites the prefetch list and while update() promotes and
     * clears it.
     */
    private static Object sPrefetchEntAdLock = new Object();

    /**
     * Follows the same routing and destroy rules as resetTextAdViews, applied to the entertainment
     * lists.
     */
    public static void resetEntAdViews(List<NativeExpressADView> adList, boolean prefetch) {
        if (!prefetch)
        {
            synchronized (sEntAdLock) {
                for (int i = 0, j = sEntAdViews.size(); i < j; i++) {
                    NativeExpressADView ev = sEntAdViews.get(i);
                    ev.destroy();
                }
                sEntAdViews.clear();
                sEntAdViews.addAll(adList);
            }
        }
        else
        {
            synchronized (sPrefetchEntAdLock) {
                sPrefetchEntAdViews.clear();
                sPrefetchEntAdViews.addAll(adList);
            }
        }
    }

    /**
     * Returns a copy, for the same reason as getTextAdViews.
     */
    public static List<NativeExpressADView> getEntAdViews() {
        List<NativeExpressADView> list = new ArrayList<>();
        synchronized (sEntAdLock) {
            list.addAll(sEntAdViews);
        }
        return list;
    }

    public static NativeExpressADView getEntAdView(int index) {
        synchronized (sEntAdLock) {
            if (index < 0 || index >= sEntAdViews.size()) {
                return null;
            } else {
                return sEntAdViews.get(index);
            }
        }
    }

    /**
     * Same request shape as loadTextAdList, but aimed at YulekuaibaoBannerId; results go to
     * resetEntAdViews.
     */
    public static void loadEntAdList(Context context, final boolean prefetch) {
        int displayWidthP = DisplayUtils.getScreenWidthPx(context);
        int displayWidthD = DisplayUtils.px2dp(context, displayWidthP);
        ADSize adSize = new ADSize(displayWidthD, ADSize.AUTO_HEIGHT);
        NativeExpressAD nativeExpressAD = new NativeExpressAD(context, adSize, AppId, YulekuaibaoBannerId,
            new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onNoAD(AdError adError) {
                }

                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    resetEntAdViews(list, prefetch);
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                }
            });
        VideoOption.Builder videoOptionBuilder =
            new VideoOption.Builder().setAutoPlayPolicy(
                VideoOption.AutoPlayPolicy.WIFI).setAutoPlayMuted(true);
        nativeExpressAD.setVideoOption(videoOptionBuilder.build());
        nativeExpressAD.loadAD(7);
    }

    /**
     * 图片广告
     */
    private static List<NativeExpressADView> sImageAdViews = new ArrayList<>();
    /**
     * Guards sImageAdViews in the live reset and all three image getters.
     */
    private static Object sImageAdLock = new Object();
    /**
     * Image batch waiting for update(); it is only replaced through resetImageAdViews with
     * prefetch set.
     */
    private static List<NativeExpressADView> sPrefetchImageAdViews = new ArrayList<>();
    private static Object sPrefetchImageAdLock = new Object();

    /**
     * Follows the same routing and destroy rules as resetTextAdViews, applied to the image lists.
     */
    public static void resetImageAdViews(List<NativeExpressADView> adList, boolean prefetch) {
        if (!prefetch)
        {
            synchronized (sImageAdLock) {
                for (int i = 0, j = sImageAdViews.size(); i < j; i++) {
                    NativeExpressADView ev = sImageAdViews.get(i);
                    ev.destroy();
                }
                sImageAdViews.clear();
                sImageAdViews.addAll(adList);
            }
        }
        else
        {
            synchronized (sPrefetchImageAdLock) {
                sPrefetchImageAdViews.clear();
                sPrefetchImageAdViews.addAll(adList);
            }
        }
    }

    public static List<NativeExpressADView> getImageAdViews() {
        List<NativeExpressADView> list = new ArrayList<>();
        synchronized (sImageAdLock) {
            list.addAll(sImageAdViews);
        }
        return list;
    }

    public static NativeExpressADView getImageAdView(int index) {
        synchronized (sImageAdLock) {
            if (index < 0 || index >= sImageAdViews.size()) {
                return null;
            } else {
                return sImageAdViews.get(index);
            }
        }
    }

    public static int getImageAdViewSize() {
        synchronized (sImageAdLock) {
            return sImageAdViews.size();
        }
    }

    /**
     * Same request shape as loadTextAdList, but aimed at ImageFlowBannerId; results go to
     * resetImageAdViews.
     */
    public static void loadImageAdList(Context context, final boolean prefetch) {
        int displayWidthP = DisplayUtils.getScreenWidthPx(context);
        int displayWidthD = DisplayUtils.px2dp(context, displayWidthP);
        ADSize adSize = new ADSize(displayWidthD, ADSize.AUTO_HEIGHT);
        NativeExpressAD nativeExpressAD = new NativeExpressAD(context, adSize, AppId, ImageFlowBannerId,
            new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onNoAD(AdError adError) {
                }

                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    resetImageAdViews(list, prefetch);
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                }
            });
        VideoOption.Builder videoOptionBuilder =
            new VideoOption.Builder().setAutoPlayPolicy(
                VideoOption.AutoPlayPolicy.WIFI).setAutoPlayMuted(true);
        nativeExpressAD.setVideoOption(videoOptionBuilder.build());
        nativeExpressAD.loadAD(7);
    }

    /**
     * 视频广告
     */
    private static List<NativeExpressADView> sVideoAdViews = new ArrayList<>();
    /**
     * Guards sVideoAdViews, including the listener loop in the live reset, so readers wait until
     * that loop is done.
     */
    private static Object sVideoAdLock = new Object();
    /**
     * Video batch waiting for update(); views stored here have no media listener until promotion.
     */
    private static List<NativeExpressADView> sPrefetchVideoAdViews = new ArrayList<>();
    private static Object sPrefetchVideoAdLock = new Object();

    /**
     * Same contract as resetTextAdViews. A live reset also attaches a media listener to each view
     * whose bound data reports pattern type 2. Prefetched views get no listener here; they get one
     * when update() promotes them through a live reset.
     */
    public static void resetVideoAdViews(List<NativeExpressADView> adList, boolean prefetch) {
        if (!prefetch) {
            synchronized (sVideoAdLock) {
                for (int i = 0, j = sVideoAdViews.size(); i < j; i++) {
                    NativeExpressADView ev = sVideoAdViews.get(i);
                    ev.destroy();
                }
                sVideoAdViews.clear();
                sVideoAdViews.addAll(adList);
                // Still inside sVideoAdLock and after the replacement, so no getter can return a
                // new live video view before its listener check has run. The loop reads adList,
                // which holds the same references as the live list.
                for (int i = 0, j = adList.size(); i < j; i++) {
                    NativeExpressADView ev = adList.get(i);
                    if (ev != null && ev.getBoundData().getAdPatternType() == 2) {
                        ev.setMediaListener(new NativeExpressMediaListener() {
                            @Override
                            public void onVideoInit(NativeExpressADView nativeExpressADView) {
                            }

                            @Override
                            public void onVideoLoading(NativeExpressADView nativeExpressADView) {
                            }

                            @Override
                            public void onVideoReady(NativeExpressADView nativeExpressADView, long l) {
                            }

                            @Override
                            public void onVideoStart(NativeExpressADView nativeExpressADView) {
                            }

                            @Override
                            public void onVideoPause(NativeExpressADView nativeExpressADView) {
                            }

                            @Override
                            public void onVideoComplete(NativeExpressADView nativeExpressADView) {
                            }

                            @Override
                            public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
                            }

                            @Override
                            public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
                            }

                            @Override
                            public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
                            }
                        });
                    }
                }
            }
        }
        else
        {
            synchronized (sPrefetchVideoAdLock) {
                sPrefetchVideoAdViews.clear();
                sPrefetchVideoAdViews.addAll(adList);
            }
        }
    }

    /**
     * Returns a copy, for the same reason as getTextAdViews.
     */
    public static List<NativeExpressADView> getVideoAdViews() {
        List<NativeExpressADView> list = new ArrayList<>();
        synchronized (sVideoAdLock) {
            list.addAll(sVideoAdViews);
        }
        return list;
    }

    public static NativeExpressADView getVideoAdView(int index) {
        synchronized (sVideoAdLock) {
            if (index < 0 || index >= sVideoAdViews.size()) {
                return null;
            } else {
                return sVideoAdViews.get(index);
            }
        }
    }

    /**
     * Overload that always loads into the live list.
     */
    public static void loadVideoAdList(Context context) {
        loadVideoAdList(context, false);
    }

    public static int getVideoAdViewSize() {
        synchronized (sVideoAdLock) {
            return sVideoAdViews.size();
        }
    }

    /**
     * Same request shape as loadTextAdList, but aimed at VideoFlowBannerId; results go to
     * resetVideoAdViews, where live batches receive their media listeners.
     */
    public static void loadVideoAdList(Context context, final boolean prefetch) {
        int displayWidthP = DisplayUtils.getScreenWidthPx(context);
        int displayWidthD = DisplayUtils.px2dp(context, displayWidthP);
        ADSize adSize = new ADSize(displayWidthD, ADSize.AUTO_HEIGHT);
        NativeExpressAD nativeExpressAD = new NativeExpressAD(context, adSize, AppId, VideoFlowBannerId,
            new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onNoAD(AdError adError) {
                }

                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    resetVideoAdViews(list, prefetch);
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                }
            });
        VideoOption.Builder videoOptionBuilder =
            new VideoOption.Builder().setAutoPlayPolicy(
                VideoOption.AutoPlayPolicy.WIFI).setAutoPlayMuted(true);
        nativeExpressAD.setVideoOption(videoOptionBuilder.build());
        nativeExpressAD.loadAD(7);
    }
}
