/*
 * Sets up the Universal Image Loader singleton once, on first use, and shows images in ImageViews
 * with one of three option sets: plain, plain plus a load-failed drawable, or a default head
 * drawable for the loading, empty and failed states. The three static option fields are assigned
 * only inside init's first-run branch, so they stay null until that branch has run.
 * displayImageWithProgressBar keeps a URL tag and a state tag on each view, and isNeedReload reads
 * them so that an image already loaded or loading is not requested again. Its listeners set the
 * state to "1" on success and "-1" on failure or cancel. The remaining methods pass pause, resume,
 * stop and memory-cache clearing through to the loader.
 */
package com.sellevan.common;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.widgets.CircleProgressBar;

/**
 * Wraps the shared ImageLoader; every public entry point except isNeedReload calls init() first
 * (displayImageWithProgressBar only when a reload is needed), so callers never need to
 * initialise it themselves.
 */
public class ImageUtils {
    /**
     * Plain options: RGB_565 bitmaps subsampled by an integer factor, cached in memory and on
     * disk, with no placeholder drawables.
     */
    private static DisplayImageOptions S_DISPLAY_OPTIONS;
    /**
     * Same as the plain options, but the load-failed drawable is shown for an empty URI or a
     * failed load.
     */
    private static DisplayImageOptions S_DISPLAY_WITH_FAILED_OPTIONS;
    /**
     * The default head drawable stands in while loading, for an empty URI and on failure.
     */
    private static DisplayImageOptions S_HEAD_OPTIONS;

    /**
     * Builds everything only when the singleton is not yet initialised, so repeated calls do
     * nothing after the first.
     */
    public static void init() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            // Sets three loader threads and a weak-reference memory cache capped at 2 MB (2 * 1024
            // * 1024 = 2,097,152 bytes), keeping one cached size per image. The disk cache holds
            // at most 60 files and 50 MB, with MD5-hashed names. LIFO runs the most recently
            // queued request first, which suits fast scrolling.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(IgoApp.getContext())
                .threadPoolSize(3)
                .threadPriority(3)
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(2 * 1024 * 1024)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheFileCount(60)
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
            imageLoader.init(config);

            S_DISPLAY_OPTIONS = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .delayBeforeLoading(0)
                .build();

            S_DISPLAY_WITH_FAILED_OPTIONS = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.icon_load_failed_day)
                .showImageOnFail(R.drawable.icon_load_failed_day)
                .delayBeforeLoading(0)
                .build();

            S_HEAD_OPTIONS = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.icon_default_head)
                .showImageForEmptyUri(R.drawable.icon_default_head)
                .showImageOnFail(R.drawable.icon_default_head)
                .delayBeforeLoading(0)
                .build();
        }
    }

    /**
     * Holds back queued loads until resume() is called.
     */
    public static void panuse() {
        init();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.pause();
    }

    public static void resume() {
        init();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.resume();
    }

    public static void stop() {
        init();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.stop();
    }

    public static void clearMemoryCache() {
        init();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.clearMemoryCache();
    }

    public static void displayHead(ImageView iv, String url) {
        init();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(url, iv, S_HEAD_OPTIONS);
    }

    public static boolean isNeedReload(String url, ImageView iv) {
        Object urlTag = iv.getTag(R.string.tag_url);
        Object stateTag = iv.getTag(R.string.tag_state);
        String urlStr = (urlTag != null ? urlTag.toString() : "");
        // A missing state tag counts as failed, so an untagged view always qualifies for a load.
        String stateStr = (stateTag != null ? stateTag.toString() : "-1");
        return (!urlStr.equalsIgnoreCase(url) ||
            "-1".equals(stateStr));
    }

    public static void displayImageWithProgressBar(String url, final View container,
        final ImageView imageView,
        final CircleProgressBar progressBar,
        final View failedView) {
        // Does nothing when this view already shows, or is fetching, the same URL.
        boolean needReload = isNeedReload(url, imageView);
        if (needReload) {
            init();
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Both tags are set before the request starts, so a repeat call during the load sees
            // state "0" and is skipped.
            imageView.setTag(R.string.tag_state, "0");
            imageView.setTag(R.string.tag_url, url);

            imageLoader.displayImage(url, imageView,
                S_DISPLAY_OPTIONS,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        if (failedView != null) {
                            failedView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Resetting to "-1" lets the next call for the same URL retry.
                        view.setTag(R.string.tag_state, "-1");

                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (failedView != null) {
                            failedView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // State "1" makes later calls for this URL no-ops; the container is made
                        // visible only on success, never on failure.
                        view.setTag(R.string.tag_state, "1");

                        if (container != null) {
                            container.setVisibility(View.VISIBLE);
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        // A cancel counts as a failure for retry purposes, but the progress bar
                        // and failed view are left as they were.
                        view.setTag(R.string.tag_state, "-1");
                    }
                },
                new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        if (progressBar != null) {
                            // Max is kept at least 1 so that an unknown or zero total still gives
                            // a valid range.
                            progressBar.setMax(Math.max(1, total));

                            // Shows at least 1% of total once progress is reported: total 5000
                            // with current 20 gives max(20, 50) = 50.
                            int curVal = Math.max(current, total / 100);
                            progressBar.setProgress(curVal);
                        }
                    }
                });
        }
    }

    public static void displayWithFailed(ImageView iv, String url) {
        init();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(url, iv, S_DISPLAY_WITH_FAILED_OPTIONS);
    }

    public static void display(ImageView iv, String url) {
        init();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Every callback of this listener is empty, so it adds no handling beyond the plain
        // options.
        imageLoader.displayImage(url, iv, S_DISPLAY_OPTIONS, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }
}
