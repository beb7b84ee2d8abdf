/*
 * Loads animated GIFs into GifImageView widgets by URL, through three tiers in turn: a small
 * in-memory drawable cache, a list of downloaded files in the cache directory, then a network
 * download. display drives the widget state: it records the target URL and a state tag on the
 * view, then wraps the caller's listener so that progress, success and failure only touch the
 * views while the view still points at that URL. The static file list and drawable map are shared
 * by every call, and the file list is filled once from disk before the first lookup.
 */
package pl.droidsonroids.gif;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.sellevan.common.DeviceUtils;
import com.sellevan.common.FileTimeComparator;
import com.sellevan.common.NetUtils;
import com.sellevan.common.StringUtils;
import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.UIThread;
import com.sellevan.widgets.CircleProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class GifDrawableGetter {

    /**
     * Cache-directory files, sorted once at startup; index 0 is the entry addFile evicts first.
     */
    private static List<File> S_FILES = new ArrayList<>();
    /**
     * Set only after the cache directory existed and was read, so initCacheFiles retries on later
     * calls until then.
     */
    private static boolean S_FILES_INIT = false;
    /**
     * Decoded drawables keyed by getFileNameByUrl, so the same GifDrawable instance is handed to
     * every view that shows that URL.
     */
    private static Hashtable<String, GifDrawable> S_DRAWABLES = new Hashtable<>();
    /**
     * Insertion order of S_DRAWABLES keys, used to evict the oldest entry first.
     */
    private static List<String> S_DRAWABLE_KEYS = new ArrayList<>();
    private static int S_FILE_CACHE_COUNT = 100;
    private static int S_MEMORY_CACHE_COUNT = 5;

    /**
     * The state tag is "0" while loading, "1" when shown and "-1" after failure or cancel; a
     * missing tag counts as "-1". A load is needed when the view holds a different URL (ignoring
     * case) or its last attempt did not succeed.
     */
    public static boolean isNeedReload(String url, GifImageView imageView) {
        Object urlObject = imageView.getTag(R.string.tag_url);
        String keyUrl = urlObject != null ? urlObject.toString() : "";

        Object stateObject = imageView.getTag(R.string.tag_state);
        String stateStr = stateObject != null ? stateObject.toString() : "-1";

        return !keyUrl.equalsIgnoreCase(url) || "-1".equals(stateStr);
    }

    /**
     * Guards every callback: a view reused for another URL before the load finished must not
     * receive the old result.
     */
    private static boolean isLoadingUrl(GifImageView imageView, String url) {
        if (imageView != null && !TextUtils.isEmpty(url)) {
            Object urlObject = imageView.getTag(R.string.tag_url);
            if (urlObject != null) {
                return urlObject.toString().equalsIgnoreCase(url);
            }
        }

        return false;
    }

    public static void display(final String url,
                               final View contentArea,
                               final GifImageView imageView,
                               final CircleProgressBar progressBar,
                               final View failedHint) {
        display(url, contentArea, imageView, progressBar, failedHint, null);
    }

    public static void display(final String url,
                               final View contentArea,
                               final GifImageView imageView,
                               final CircleProgressBar progressBar,
                               final View failedHint,
                               final OnGifLoadListener listener) {
        // Must run before get, because the disk lookup only sees files already in S_FILES.
        initCacheFiles(getCachePath());
        if (isNeedReload(url, imageView)) {
            // Tagging before get matters because get may complete synchronously from a cache, and
            // the callbacks check this URL tag.
            imageView.setTag(R.string.tag_state, "0");
            imageView.setTag(R.string.tag_url, url);

            get(url, new OnGifLoadListener() {
                @Override
                public void loadStarted(String url) {
                    if (isLoadingUrl(imageView, url)) {
                        UIThread.run(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.VISIBLE);
                                failedHint.setVisibility(View.GONE);
                            }
                        });

                        if (listener != null) {
                            listener.loadStarted(url);
                        }
                    }
                }

                @Override
                public void loadProgress(String url, final long contentLength, final long downloadTotalSize) {
                    if (isLoadingUrl(imageView, url)) {
                        UIThread.run(new Runnable() {
                            @Override
                            public void run() {
                                // The max is at least 1 so an unknown or zero length still gives a
                                // valid bar.
                                progressBar.setMax(Math.max(1, (int)contentLength));
                                // Shows at least one percent at once; for a length of 5000 bytes
                                // and 20 downloaded, progress is max(20, 50) = 50.
                                long progress = Math.max(downloadTotalSize, (contentLength/100));

                                progressBar.setProgress((int)progress);
                            }
                        });

                        if (listener != null) {
                            listener.loadProgress(url, contentLength, downloadTotalSize);
                        }
                    }
                }

                @Override
                public void loadComplete(String url, final GifDrawable drawable) {
                    if (isLoadingUrl(imageView, url)) {
                        UIThread.run(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setTag(R.string.tag_state, "1");
                                // The drawable can be shared with other views through the memory
                                // cache, so it is placed stopped and starting it is left to the
                                // listener.
                                drawable.stop();
                                imageView.setImageDrawable(drawable);
                                progressBar.setVisibility(View.GONE);
                                contentArea.setVisibility(View.VISIBLE);
                            }
                        });
                        if (listener != null) {
                            listener.loadComplete(url, drawable);
                        }
                    }
                }

                @Override
                public void loadFailed(String url, String resultCode) {
                    if (isLoadingUrl(imageView, url)) {
                        UIThread.run(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setTag(R.string.tag_state, "-1");
                                progressBar.setVisibility(View.GONE);
                                failedHint.setVisibility(View.VISIBLE);
                            }
                        });

                        if (listener != null) {
                            listener.loadFailed(url, resultCode);
                        }
                    }
                }

                @Override
                public void loadCancel(String url) {
                    if (isLoadingUrl(imageView, url)) {
                        UIThread.run(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setTag(R.string.tag_state, "-1");
                            }
                        });

                        if (listener != null) {
                            listener.loadCancel(url);
                        }
                    }
                }
            });
        } else {
            // Same URL already loaded or still loading: the listener gets the view's current GIF,
            // or null if the view holds none yet.
            if (listener != null) {
                Drawable drawable = imageView.getDrawable();
                listener.loadComplete(url, drawable instanceof GifDrawable ? (GifDrawable) drawable : null);
            }
        }
    }

    // The argument may be a local file path; otherwise look it up in the download cache.
    private static File getFile(String path) {
        // A path naming an existing file is decoded directly and never goes through the download
        // cache.
        File localFile = new File(path);
        if (localFile.exists()) {
            return localFile;
        }
        // Cached downloads are named by the hashed URL, so matching the file name finds them
        // without touching disk.
        String fileName = getFileNameByUrl(path);

        for (int i = 0; i < S_FILES.size(); i++) {
            File file = S_FILES.get(i);
            if (fileName.equals(file.getName())) {
                return file;
            }
        }

        return null;
    }

    private static void get(String url, OnGifLoadListener listener) {
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.loadFailed(url, "required_url");
            }
        } else {
            String fileName = getFileNameByUrl(url);
            // The memory cache is checked first and answers without any file access or decode.
            if (S_DRAWABLES.containsKey(fileName)) {
                GifDrawable drawable = S_DRAWABLES.get(fileName);
                if (drawable != null) {
                    if (listener != null) {
                        listener.loadComplete(url, drawable);
                    }
                    return;
                }
            }

            File cacheFile = getFile(url);

            if (cacheFile != null && cacheFile.exists()) {
                try {
                    GifDrawable drawable = new GifDrawable(cacheFile);
                    addDrawable(url, drawable);
                    if (listener != null) {
                        listener.loadComplete(url, drawable);
                    }
                } catch (Exception e) {
                    // The cached file could not be decoded; forget it.
                    try {
                        // Dropping the entry from the list means the next request for this URL
                        // misses the disk cache and downloads again.
                        S_FILES.remove(cacheFile);
                    } catch (Exception ex) {
                    }
                    if (listener != null) {
                        listener.loadFailed(url, "create_drawable_error");
                    }
                }
            } else {
                download(url, listener);
            }
        }
    }

    private static String getCachePath() {
        return DeviceUtils.getWritePath("/douniwan/cache/images/");
    }

    private static String getFileNameByUrl(String url) {
        // Lowercasing before hashing gives URLs that differ only in case the same cache name,
        // matching the case-insensitive URL checks above.
        return StringUtils.md5(url.toLowerCase()) + "_";
    }

    private synchronized static void initCacheFiles(String path) {
        if (!S_FILES_INIT) {
            File cacheDir = new File(path);
            if (cacheDir.exists()) {
                File[] files = cacheDir.listFiles();
                // Every entry in the directory is taken as a cache file; nothing is filtered by
                // name.
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];

                    S_FILES.add(f);
                }

                Collections.sort(S_FILES, new FileTimeComparator());

                S_FILES_INIT = true;
            }
        }
    }

    private synchronized static void addFile(File file) {
        // Keeps at most S_FILE_CACHE_COUNT entries; at 100 the front entry is dropped from the
        // list before the new one is added.
        if (S_FILES.size() >= S_FILE_CACHE_COUNT) {
            File removed = S_FILES.remove(0);
            if (removed != null) {
                // Deleting the evicted file happens on a separate thread so addFile does not wait
                // on file I/O.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            removed.delete();
                        } catch (Exception e) {
                        }
                    }
                }).start();
            }
        }
        S_FILES.add(file);
    }

    private static void addDrawable(final String url, final GifDrawable drawable) {
        // FIFO eviction: with S_MEMORY_CACHE_COUNT at 5, adding a sixth drawable removes the one
        // added first, from both the key list and the map.
        if (S_DRAWABLE_KEYS.size() >= S_MEMORY_CACHE_COUNT) {
            String key = S_DRAWABLE_KEYS.remove(0);
            S_DRAWABLES.remove(key);
        }
        String fileName = getFileNameByUrl(url);
        S_DRAWABLE_KEYS.add(fileName);
        S_DRAWABLES.put(fileName, drawable);
    }

    private static void download(final String url, final OnGifLoadListener listener) {
        // The download target is the same name getFile searches for, so a finished download is
        // found by later lookups once addFile lists it.
        String cachePath = getCachePath() + getFileNameByUrl(url);
        HttpUtils.download(IgoApp.getContext(), url, cachePath, new HttpUtils.HttpDownloadCallback() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.loadStarted(url);
                }
            }

            @Override
            public void onProgress(long contentLength, long downloadTotalSize) {
                if (listener != null) {
                    listener.loadProgress(url, contentLength, downloadTotalSize);
                }
            }

            @Override
            public void onSucceeded(File file) {
                // The file is listed before decoding, so it counts toward the file limit even if
                // decoding then fails.
                addFile(file);
                try {
                    GifDrawable drawable = new GifDrawable(file);
                    addDrawable(url, drawable);
                    if (listener != null) {
                        listener.loadComplete(url, drawable);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.loadFailed(url, "create_drawable_error");
                    }
                }
            }

            @Override
            public void onFailed(String resultCode, String resultMessage) {
                if (listener != null) {
                    // The failure message, not the code, is forwarded as the listener's resultCode
                    // argument.
                    listener.loadFailed(url, resultMessage);
                }
            }

            @Override
            public void onNetworkDisconnected(NetUtils.NetState state) {
                if (listener != null) {
                    listener.loadFailed(url, "network_disconnected");
                }
            }
        });
    }

    /**
     * Callbacks for one load; each reports the URL it was started for, which display's wrapper
     * compares against the view tag.
     */
    public interface OnGifLoadListener {
        void loadStarted(String url);

        void loadProgress(String url, long contentLength, long downloadTotalSize);

        void loadComplete(String url, GifDrawable gif);

        void loadFailed(String url, String resultCode);

        void loadCancel(String url);
    }
}
