/*
 * Each start runs one load on the ThreadUtils IO thread. On a cache miss the URL is fetched over
 * HTTP and its bytes are stored. The bytes are then decoded to a bitmap unless onlyDownload is
 * set. The outcome reaches DownloadDetailCallback on that worker thread, so UI callers must post
 * to the main thread.
 */
package com.torvalia.ptgapi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torvalia.adsdk.lib.utils.LruDiskUtils;
import com.torvalia.adsdk.lib.utils.ThreadUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one image off the main thread through the LruDiskUtils disk cache, and calls back on
 * that thread. A URL already held in the cache costs no request, so its requestSize is 0.
 */
public class DownloadImageTask {
    private static final int TIMEOUT_MS = 10 * 1000;

    private final Context mContext;
    private final DownloadDetailCallback mCallback;
    /**
     * Read by load on the worker thread, so set it before start.
     */
    private boolean onlyDownload = false;

    public DownloadImageTask(Context context, DownloadDetailCallback callback) {
        this.mContext = context;
        this.mCallback = callback;
    }

    /**
     * With true, the image is only put into the cache and the detail holds no bitmap.
     */
    public DownloadImageTask setOnlyDownload(boolean onlyDownload) {
        this.onlyDownload = onlyDownload;
        return this;
    }

    public void start(final String url) {
        ThreadUtils.runIO(new Runnable() {
            @Override
            public void run() {
                DownloadDetail detail;
                try {
                    // Any exception from load goes to onError: HTTP status, I/O, decoding or a
                    // runtime failure. onLoad sits outside the try, so an exception thrown by the
                    // callback itself is not turned into onError.
                    detail = load(url);
                } catch (Exception e) {
                    mCallback.onError(e);
                    return;
                }
                mCallback.onLoad(detail);
            }
        });
    }

    private DownloadDetail load(String url) throws IOException {
        DownloadDetail detail = new DownloadDetail();
        LruDiskUtils cache = LruDiskUtils.get(mContext);
        byte[] data = cache.getAsBinary(url);
        if (data == null) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                data = in.readAllBytes();
            }
            // Bytes are cached under the URL as fetched, before any decode, so with onlyDownload
            // the cache entry is the whole result.
            cache.put(url, data);
            // Set only on a fetch: a 20480-byte body gives 20480, while a cache hit leaves 0.
            detail.requestSize = data.length;
        }
        if (!onlyDownload) {
            // decodeByteArray gives null for bytes it can't decode. That null becomes an
            // IOException, so the caller sees onError rather than a null bitmap.
            detail.bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (detail.bitmap == null) {
                throw new IOException("not an image: " + url);
            }
        }
        return detail;
    }

    public static class DownloadDetail {
        public Bitmap bitmap;
        public long requestSize;
    }

    public interface DownloadDetailCallback {
        void onLoad(DownloadDetail detail);

        void onError(Exception e);
    }
}
