package com.sellevan.common.http;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sellevan.common.NetUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous HTTP over HttpURLConnection (so the JVM's proxy settings apply). Every request runs on
 * a background executor and its callback is called on that background thread, never on the UI thread.
 * <p>
 * Encoding: parameters (null values skipped, others as String.valueOf) pass through the configured
 * {@link IParamsCommonHandler}. getJSONObject, getText and download send a GET with them as a UTF-8
 * URL-encoded query string (URLEncoder: space as '+') appended to the URL with '?' or '&'. postForm
 * sends a multipart/form-data POST: each text value is a part with only a Content-Disposition name
 * (UTF-8 body), each File value is a part with name, filename (the file's name) and Content-Type
 * application/octet-stream; File values do not pass through the params handler.
 * <p>
 * Replies are read as UTF-8. Non-2xx status or a transport error fails with
 * {@link ResponseState#C_NETWORK_ERROR}, an unparsable reply with {@link ResponseState#C_PARSE_ERROR},
 * both with an empty message so the callers' default hints show.
 */
public class HttpUtils {

    /** Failure callbacks shared by all request kinds. */
    public interface HttpCallback {
        /**
         * The message is "" for transport and parse errors. For failures reported by the response
         * handler, it is the state's message.
         */
        void onFailed(String errorCode, String message);

        /**
         * Called instead of making the request when nothing is connected. The state is always
         * NONE.
         */
        void onNetworkDisconnected(NetUtils.NetState state);
    }

    public interface HttpJSONObjectCallback extends HttpCallback {
        void onSucceeded(JSONObject result);
    }

    public interface HttpTextCallback extends HttpCallback {
        void onSucceeded(String text);
    }

    public interface HttpDownloadCallback extends HttpCallback {
        void onStart();

        /**
         * total is the Content-Length, or -1 when unknown. progress counts the bytes written so
         * far.
         */
        void onProgress(long total, long progress);

        void onSucceeded(File file);
    }

    /**
     * Set these before the first request. Request threads read them without locking.
     */
    private static IParamsCommonHandler sParamsHandler;
    private static IResponseCommonHandler sResponseHandler;

    /**
     * A cached pool, so each concurrent request gets a thread and idle ones are reused. Daemon
     * threads do not keep the JVM alive.
     */
    private static final ExecutorService S_EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpUtils");
        t.setDaemon(true);
        return t;
    });

    // In-flight requests by the context they were started with, for cancelAll.
    private static final Map<Context, Set<Request>> S_REQUESTS = new HashMap<>();

    public static void configParamsCommonHandler(IParamsCommonHandler handler) {
        sParamsHandler = handler;
    }

    public static void configResponseCommonHandler(IResponseCommonHandler handler) {
        sResponseHandler = handler;
    }

    public static void getJSONObject(Context context, String url, HttpJSONObjectCallback callback) {
        getJSONObject(context, url, null, callback);
    }

    public static void getJSONObject(Context context, String url, Map<String, ?> params, final HttpJSONObjectCallback callback) {
        // The query is built on the calling thread, so the params handler runs there too.
        final String fullUrl = withQuery(url, handleParams(url, params, null));
        submit(new Request(context, callback) {
            @Override
            Runnable execute() throws IOException {
                return json(readText(open(fullUrl)), callback);
            }
        });
    }

    public static void getText(Context context, String url, Map<String, ?> params, final HttpTextCallback callback) {
        final String fullUrl = withQuery(url, handleParams(url, params, null));
        submit(new Request(context, callback) {
            @Override
            Runnable execute() throws IOException {
                final String text = readText(open(fullUrl));
                ResponseState state;
                try {
                    // Without a response handler, every 2xx text reply counts as success.
                    state = sResponseHandler == null ? null : sResponseHandler.handleText(text);
                } catch (Exception e) {
                    // An exception in the handler counts as a parse error, not a network error.
                    return failure(ResponseState.C_PARSE_ERROR);
                }
                return deliver(state, () -> callback.onSucceeded(text));
            }
        });
    }

    /** Multipart POST; File values become file parts. The callback may be null. */
    public static void postForm(Context context, final String url, Map<String, ?> params, final HttpJSONObjectCallback callback) {
        final Map<String, File> files = new LinkedHashMap<>();
        // Fills files as a side effect. fields is null when params is null and no handler is set.
        final Map<String, String> fields = handleParams(url, params, files);
        submit(new Request(context, callback) {
            @Override
            Runnable execute() throws IOException {
                // nanoTime makes the boundary differ between requests.
                String boundary = "----IgoFormBoundary" + System.nanoTime();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (fields != null) {
                    for (Map.Entry<String, String> e : fields.entrySet()) {
                        // Each part is a delimiter line, its headers, a blank line, the content
                        // and a CRLF.
                        write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                                + "\"\r\n\r\n" + e.getValue() + "\r\n");
                    }
                }
                for (Map.Entry<String, File> e : files.entrySet()) {
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"; filename=\"" + e.getValue().getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    try (InputStream in = new FileInputStream(e.getValue())) {
                        // The whole body, files included, is buffered in memory so its exact
                        // length is known before sending.
                        copy(in, body, 0, null);
                    }
                    write(body, "\r\n");
                }
                // The closing delimiter ends with "--".
                write(body, "--" + boundary + "--\r\n");

                HttpURLConnection conn = open(url);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                // The bytes written must equal this length exactly, or the write fails.
                conn.setFixedLengthStreamingMode(body.size());
                try (OutputStream out = conn.getOutputStream()) {
                    body.writeTo(out);
                }
                // callback may be null here: json only builds the call, and run() skips it when
                // mCallback is null.
                return json(readText(conn), callback);
            }
        });
    }

    /**
     * Downloads url to savePath (through a temporary file next to it), reporting onStart, then
     * onProgress(total, progress) per chunk (total is -1 when unknown), then onSucceeded(file).
     */
    public static void download(Context context, String url, final String savePath, final HttpDownloadCallback callback) {
        // Only the params handler's parameters go into the query.
        final String fullUrl = withQuery(url, handleParams(url, null, null));
        submit(new Request(context, callback) {
            @Override
            Runnable execute() throws IOException {
                // Called on the background thread after the network check, before connecting. It
                // is called even if the request is canceled later.
                callback.onStart();
                HttpURLConnection conn = open(fullUrl);
                // The status is checked before any file is touched, so an error reply leaves
                // savePath alone.
                checkStatus(conn);
                final File file = new File(savePath);
                // Writing to ".tmp" and renaming means savePath never holds a partial download.
                File tmp = new File(savePath + ".tmp");
                File dir = file.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                try {
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                        copy(in, out, conn.getContentLength(), this);
                    }
                    // A cancel during the copy keeps the old file. The finally below removes the
                    // partial temp file, and no callback is made.
                    if (mCanceled) {
                        return null;
                    }
                    // Deleted first because File.renameTo onto an existing file fails on some
                    // platforms.
                    file.delete();
                    if (!tmp.renameTo(file)) {
                        throw new IOException("rename failed: " + file);
                    }
                } finally {
                    // After a successful rename tmp no longer exists, so this only removes
                    // leftovers.
                    tmp.delete();
                }
                // Progress calls were made directly from copy. Success goes through run(), which
                // drops it if a cancel came in meanwhile.
                return () -> callback.onSucceeded(file);
            }
        });
    }

    /** Cancels the requests started with this context: disconnects them and drops their callbacks. */
    public static void cancelAll(Context context) {
        Set<Request> requests;
        synchronized (S_REQUESTS) {
            // The set is removed before the loop, so requests finishing during it do not touch the
            // map entry.
            requests = S_REQUESTS.remove(context);
        }
        if (requests != null) {
            for (Request r : requests) {
                // The flag is set before disconnecting, so a read that fails from the disconnect
                // finds the request canceled and its failure is dropped.
                r.mCanceled = true;
                HttpURLConnection conn = r.mConn;
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Turns the caller's values into strings (null skipped, File values moved to files when given),
     * then lets the params handler add its common parameters. May return null.
     */
    private static Map<String, String> handleParams(String url, Map<String, ?> params, Map<String, File> files) {
        Map<String, String> result = null;
        if (params != null) {
            result = new LinkedHashMap<>();
            for (Map.Entry<String, ?> e : params.entrySet()) {
                Object v = e.getValue();
                // Without a files map, as for GET requests, a File goes through String.valueOf,
                // i.e. its path.
                if (v instanceof File && files != null) {
                    files.put(e.getKey(), (File) v);
                } else if (v != null) {
                    result.put(e.getKey(), String.valueOf(v));
                }
            }
        }
        IParamsCommonHandler handler = sParamsHandler;
        // The handler receives null when params was null, and it may return null.
        return handler == null ? result : handler.handleParams(url, result);
    }

    private static String withQuery(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // Example: "a?x=1" with {k: "a b"} becomes "a?x=1&k=a+b".
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                sep = '&';
            }
        } catch (IOException e) {
            // UTF-8 is a standard Java charset, so this is not reached.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static void submit(Request request) {
        // Registered before execution, so cancelAll reaches requests still waiting in the queue.
        synchronized (S_REQUESTS) {
            Set<Request> set = S_REQUESTS.get(request.mContext);
            if (set == null) {
                set = new HashSet<>();
                S_REQUESTS.put(request.mContext, set);
            }
            set.add(request);
        }
        S_EXECUTOR.execute(request);
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes("UTF-8"));
    }

    /** Copies in to out; with a request given, reports progress to its download callback. */
    private static void copy(InputStream in, OutputStream out, long total, Request request) throws IOException {
        byte[] buf = new byte[8192];
        long done = 0;
        int n;
        while ((n = in.read(buf)) > 0) {
            // Cancel is checked after each read, so a canceled copy stops at the next chunk
            // without writing it.
            if (request != null && request.mCanceled) {
                return;
            }
            out.write(buf, 0, n);
            done += n;
            if (request != null) {
                ((HttpDownloadCallback) request.mCallback).onProgress(total, done);
            }
        }
    }

    private static void checkStatus(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // Any 3xx reaching this point also fails.
        if (code < 200 || code >= 300) {
            throw new IOException("HTTP " + code);
        }
    }

    private static String readText(HttpURLConnection conn) throws IOException {
        checkStatus(conn);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            copy(in, out, 0, null);
        }
        // Always decoded as UTF-8, whatever charset the reply declares.
        return out.toString("UTF-8");
    }

    private abstract static class Request implements Runnable {
        final Context mContext;
        final HttpCallback mCallback;
        /**
         * Volatile because cancelAll writes these fields from another thread.
         */
        volatile boolean mCanceled;
        volatile HttpURLConnection mConn;

        Request(Context context, HttpCallback callback) {
            mContext = context;
            mCallback = callback;
        }

        /** Does the request; returns the callback call to make, or null for none. */
        abstract Runnable execute() throws IOException;

        @Override
        public void run() {
            Runnable result = null;
            try {
                // A request canceled while still queued does no work and calls nothing.
                if (!mCanceled) {
                    final NetUtils.NetState state = NetUtils.getNetState(mContext);
                    if (state == NetUtils.NetState.NONE) {
                        result = () -> mCallback.onNetworkDisconnected(state);
                    } else {
                        result = execute();
                    }
                }
            } catch (Exception e) {
                // Every exception maps to C_NETWORK_ERROR. This covers a canceled connection, a
                // failed file write, and an exception thrown by onStart or onProgress.
                result = failure(ResponseState.C_NETWORK_ERROR);
            } finally {
                synchronized (S_REQUESTS) {
                    Set<Request> set = S_REQUESTS.get(mContext);
                    // The context's entry is dropped when its last request finishes, so the map
                    // does not hold finished contexts.
                    if (set != null && set.remove(this) && set.isEmpty()) {
                        S_REQUESTS.remove(mContext);
                    }
                }
                HttpURLConnection conn = mConn;
                if (conn != null) {
                    // Disconnects in every outcome, releasing the connection.
                    conn.disconnect();
                }
            }
            // The callback runs after cleanup and outside the lock. A cancel that arrives before
            // this point drops it.
            if (result != null && !mCanceled && mCallback != null) {
                result.run();
            }
        }

        HttpURLConnection open(String url) throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect, and 30 s for each read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Stored before the cancel check, so a concurrent cancelAll either sees the connection
            // and disconnects it, or this check throws.
            mConn = conn;
            if (mCanceled) {
                throw new IOException("canceled");
            }
            return conn;
        }

        Runnable failure(final String code) {
            return () -> mCallback.onFailed(code, "");
        }

        /** The success call when state is a success (or null), otherwise onFailed with its code. */
        Runnable deliver(final ResponseState state, Runnable success) {
            if (state == null || state.isSucceed()) {
                return success;
            }
            // A null code becomes "".
            final String code = state.getCode() == null ? "" : state.getCode();
            return () -> mCallback.onFailed(code, state.getMessage());
        }

        Runnable json(String text, final HttpJSONObjectCallback callback) {
            final JSONObject obj;
            ResponseState state;
            try {
                obj = JSON.parseObject(text);
                // A null parse result is treated as a parse error.
                if (obj == null) {
                    return failure(ResponseState.C_PARSE_ERROR);
                }
                state = sResponseHandler == null ? null : sResponseHandler.handleJSONObject(obj);
            } catch (Exception e) {
                return failure(ResponseState.C_PARSE_ERROR);
            }
            return deliver(state, () -> callback.onSucceeded(obj));
        }
    }
}
