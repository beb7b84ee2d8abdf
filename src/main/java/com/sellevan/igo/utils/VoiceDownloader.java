/*
 * Caches downloaded voice files on disk, naming each by the MD5 of the lowercased URL plus a
 * trailing underscore, and reports results through OnVoiceLoadListener. download first checks the
 * in-flight set, then loads the directory listing into S_FILES if that has not yet succeeded. It
 * then either returns a cached file or starts an HttpUtils download whose callbacks append the
 * file and clear the in-flight mark. The in-flight set is guarded by S_DOWNLOAD_LOCK, while the
 * file list is changed inside the class-synchronized initCacheFiles and addFile.
 */
package com.sellevan.igo.utils;

import android.text.TextUtils;

import com.sellevan.common.DeviceUtils;
import com.sellevan.common.FileTimeComparator;
import com.sellevan.common.NetUtils;
import com.sellevan.common.StringUtils;
import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.IgoApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class VoiceDownloader {
    /**
     * URLs with a download under way; the value is always true, so only whether the key is present
     * matters.
     */
    private static Hashtable<String, Boolean> S_DOWNLOADING = new Hashtable<String, Boolean>();
    private static Object S_DOWNLOAD_LOCK = new Object();

    /**
     * Filled from the cache directory and then appended after each successful download; addFile
     * evicts from index 0.
     */
    private static List<File> S_FILES = new ArrayList<File>();
    /**
     * Stays false while the cache directory does not exist, so each later download call rescans
     * until it appears.
     */
    private static boolean S_FILES_INIT = false;
    /**
     * Size at which addFile deletes one file before appending another.
     */
    private static int S_FILE_CACHE_COUNT = 100;

    private static String getCachePath() {
        return DeviceUtils.getWritePath("/douniwan/cache/voices/");
    }

    public static String getFileNameByUrl(String url) {
        return StringUtils.md5(url.toLowerCase()) + "_";
    }

    /**
     * Shares the class lock with addFile, so a scan and an eviction cannot interleave; sorting
     * with FileTimeComparator fixes the order before any appends.
     */
    private synchronized static void initCacheFiles(String cachePath) {
        if (!S_FILES_INIT) {
            File filePath = new File(cachePath);
            if (filePath.exists()) {
                File[] files = filePath.listFiles();
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    S_FILES.add(file);
                }

                Collections.sort(S_FILES, new FileTimeComparator());

                S_FILES_INIT = true;
            }
        }
    }

    /**
     * Linear scan by exact file name; entries whose file is gone from disk are skipped but stay in
     * the list, and null means no match.
     */
    public static File getFile(String url) {
        String fileName = getFileNameByUrl(url);
        for (int i = 0; i < S_FILES.size(); i++) {
            File file = S_FILES.get(i);
            if (file.exists()) {
                if (fileName.equals(file.getName())) {
                    return file;
                }
            }
        }
        return null;
    }

    public static boolean isDownloading(String url) {
        synchronized (S_DOWNLOAD_LOCK) {
            return S_DOWNLOADING.containsKey(url);
        }
    }

    private static void addDownloading(String url) {
        synchronized (S_DOWNLOAD_LOCK) {
            S_DOWNLOADING.put(url, true);
        }
    }

    private static void removeDownloading(String url) {
        synchronized (S_DOWNLOAD_LOCK) {
            S_DOWNLOADING.remove(url);
        }
    }

    /**
     * Steps run in this order: in-flight check, cache init, empty-url check, in-flight mark, then
     * cache hit or network. A repeated call for a URL already in flight gets isLoading and is not
     * queued, and an empty URL reports "required_url" without ever being marked.
     */
    public static void download(String url, OnVoiceLoadListener listener) {
        if (isDownloading(url)) {
            if (listener != null) {
                listener.isLoading(url);
            }
            return;
        }

        initCacheFiles(getCachePath());
        if (!TextUtils.isEmpty(url)) {
            // Marked before the lookup; a cache hit clears the mark again straight away.
            addDownloading(url);
            File file = getFile(url);
            if (file != null && file.exists()) {
                removeDownloading(url);
                if (listener != null) {
                    listener.loadComplete(url, file);
                }
            } else {
                downloadFile(url, listener);
            }
        } else {
            if (listener != null) {
                listener.loadFailed(url, "required_url");
            }
        }
    }

    /**
     * Example: with 100 entries, the next success deletes index 0 from disk and from the list,
     * then appends, so the size stays at 100. The in-flight mark is cleared only after the file is
     * in the list.
     */
    private synchronized static void addFile(String url, File file) {
        // Evict the oldest cached file once the cache is full
        if (S_FILES.size() >= S_FILE_CACHE_COUNT) {
            File oldest = S_FILES.remove(0);
            if (oldest != null) {
                try {
                    oldest.delete();
                } catch (Exception ex) {

                }
            }
        }
        S_FILES.add(file);
        VoiceDownloader.removeDownloading(url);
    }

    private static void downloadFile(final String url, final OnVoiceLoadListener listener) {
        // Saved under the same name getFile searches for, so later calls find it as a cache hit.
        String fileSave = getCachePath() + VoiceDownloader.getFileNameByUrl(url);
        HttpUtils.download(IgoApp.getContext(), url, fileSave, new HttpUtils.HttpDownloadCallback() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.loadStarted(url);
                }
            }

            @Override
            public void onProgress(long total, long progress) {
                if (listener != null) {
                    listener.loadProgress(url, total, progress);
                }
            }

            @Override
            public void onSucceeded(File file) {
                VoiceDownloader.addFile(url, file);
                if (listener != null) {
                    listener.loadComplete(url, file);
                }
            }

            @Override
            public void onFailed(String code, String message) {
                // Failure paths clear the mark so the URL can be tried again; onStart and
                // onProgress leave it set.
                VoiceDownloader.removeDownloading(url);
                if (listener != null) {
                    listener.loadFailed(url, message);
                }
            }

            @Override
            public void onNetworkDisconnected(NetUtils.NetState state) {
                VoiceDownloader.removeDownloading(url);
                if (listener != null) {
                    listener.loadFailed(url, "network_disconnected");
                }
            }
        });
    }

    /**
     * isLoading is the only callback a caller receives when its URL is already being downloaded.
     */
    public interface OnVoiceLoadListener {
        void loadStarted(final String url);

        void loadProgress(final String url, long progress, long length);

        void loadComplete(final String url, final File file);

        void loadFailed(final String url, final String message);

        void loadCancel(final String url);

        void isLoading(String url);
    }
}
