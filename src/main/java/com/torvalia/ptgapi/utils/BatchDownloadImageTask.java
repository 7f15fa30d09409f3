/*
 * Downloads a batch of image URLs through DownloadImageTask and hands the collected results to a
 * Bitmap callback, a detail callback, or both. Builder-style setters choose concurrent or serial
 * mode, fast-fail or all-completed reporting, and an optional byte budget. These setters must be
 * called before execute, which seeds a URL-keyed map and starts the downloads. Each finished
 * download writes into that shared map under its lock. onCompleted copies the map, passes it to
 * each callback and then clears that callback, so later completions deliver nothing more.
 */
package com.torvalia.ptgapi.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.VisibleForTesting;

import com.torvalia.adsdk.lib.utils.ContextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class BatchDownloadImageTask {

    private static final int EXECUTE_MODE_CONCURRENT = 0;   // 并发下载（默认）
    private static final int EXECUTE_MODE_SERIAL = 1;       // 串行下载

    private static final int CALLBACK_MODE_FAST_FAIL = 1;       // 快速失败，即只要有一个任务加载失败，则立即执行callback回调
    private static final int CALLBACK_MODE_ALL_COMPLETED = 2;   // 所有任务完成后，执行callback回调

    private Context mContext;

    /**
     * Keyed by URL in insertion order, so serial mode downloads in the order given to execute, and
     * duplicate URLs collapse to one entry. Values start as null and stay null for failed
     * downloads, which onCompleted leaves out of the Bitmap result but passes on in the detail
     * result.
     */
    private final Map<String, DownloadImageTask.DownloadDetail> mResourcePool = new LinkedHashMap<>();

    private Callback mCallback;
    private DownloadDetailCallback mDetailCallback;
    /**
     * Counts concurrent downloads still pending. Each start increments it, and each load (or error
     * in all-completed mode) decrements it, so the call that brings it to 0 fires onCompleted.
     */
    private AtomicInteger mTaskCounter = new AtomicInteger();

    private boolean onlyDownload = false;

    private int executeMode = EXECUTE_MODE_CONCURRENT;

    private int mCallbackMode = CALLBACK_MODE_ALL_COMPLETED;
    private volatile boolean mHasTaskFail = false;

    /**
     * Byte budget for serial mode; -1 or any value up to 0 disables it. mCurRequestSize sums the
     * requestSize of each loaded detail.
     */
    private long mMaxDownloadSize = -1;
    private long mCurRequestSize = 0;

    public BatchDownloadImageTask(Context context) {
        mContext = ContextUtils.getApplication(context);
    }

    public BatchDownloadImageTask setSerialDownload() {
        executeMode = EXECUTE_MODE_SERIAL;
        return this;
    }

    /**
     * After each download, the next one starts only while the running total is below
     * maxDownloadSize. For example, with a budget of 500 and loads of 300 then 250, the total
     * reaches 550 after the second load, so it reports there and later URLs are never requested.
     */
    public BatchDownloadImageTask setSerialDownload(long maxDownloadSize) {
        executeMode = EXECUTE_MODE_SERIAL;
        mMaxDownloadSize = maxDownloadSize;
        return this;
    }

    public BatchDownloadImageTask setOnlyDownload() {
        onlyDownload = true;
        return this;
    }

    /**
     * Null URLs are skipped, and each remaining URL gets a null placeholder, so the key order
     * fixes the download order.
     */
    private void setEmpty(String... urls) {
        for (String url : urls) {
            if (url == null) {
                continue;
            }
            mResourcePool.put(url, null);
        }
    }

    /**
     * 查看任务计数器，主要用于单元测试中做断言
     */
    @VisibleForTesting
    public AtomicInteger getTaskCounter() {
        return mTaskCounter;
    }

    public BatchDownloadImageTask setFastFail() {
        mCallbackMode = CALLBACK_MODE_FAST_FAIL;
        return this;
    }

    /**
     * 并发下载图片
     */
    private void concurrentExecute(List<String> urls) {
        // With no non-null URLs no task starts, so the callback fires here, with an empty map.
        if (urls.isEmpty()) {
            onCompleted();
            return;
        }
        for (String url : urls) {
            mTaskCounter.incrementAndGet();
            new DownloadImageTask(mContext, new DownloadImageTask.DownloadDetailCallback() {
                @Override
                public void onError(Exception e) {
                    mHasTaskFail = true;
                    // Fast fail empties the pool and reports at once, so the callbacks receive an
                    // empty map. Any later completion finds the callbacks already cleared.
                    if (mCallbackMode == CALLBACK_MODE_FAST_FAIL) {
                        synchronized (mResourcePool) {
                            mResourcePool.clear();
                        }
                        onCompleted();
                    } else if (mCallbackMode == CALLBACK_MODE_ALL_COMPLETED) {
                        if (mTaskCounter.decrementAndGet() == 0) {
                            onCompleted();
                        }
                    }
                }

                @Override
                public void onLoad(DownloadImageTask.DownloadDetail detail) {
                    mCurRequestSize += detail.requestSize;
                    synchronized (mResourcePool) {
                        mResourcePool.put(url, detail);
                    }
                    // In fast-fail mode an error has already reported, so the last load must not
                    // report again. In all-completed mode a failed URL simply keeps its null
                    // value.
                    if (mTaskCounter.decrementAndGet() == 0 && (
                            mCallbackMode == CALLBACK_MODE_ALL_COMPLETED
                                    || (mCallbackMode == CALLBACK_MODE_FAST_FAIL && !mHasTaskFail)
                    )) {
                        onCompleted();
                    }
                }
            }).setOnlyDownload(onlyDownload).start(url);
        }
    }

    /**
     * 串行下载图片
     */
    private void serialExecute(final List<String> executeUrls) {
        if (executeUrls == null || executeUrls.isEmpty()) {
            onCompleted();
            return;
        }

        // The list is consumed from the front. isLastTask is captured before the download starts,
        // so each callback knows whether any URLs remain.
        final String executeUrl = executeUrls.remove(0);

        final boolean isLastTask = executeUrls.isEmpty(); // 是否为最后一个任务
        new DownloadImageTask(mContext, new DownloadImageTask.DownloadDetailCallback() {
            @Override
            public void onError(Exception e) {
                mHasTaskFail = true;
                if (mCallbackMode == CALLBACK_MODE_FAST_FAIL) {
                    synchronized (mResourcePool) {
                        mResourcePool.clear();
                    }
                    onCompleted();
                } else if (mCallbackMode == CALLBACK_MODE_ALL_COMPLETED) {
                    if (isLastTask) {
                        onCompleted();
                    } else {
                        boolean nextTask = true;
                        // A failed download adds no bytes, so the budget is checked only against
                        // bytes from earlier loads.
                        if (mMaxDownloadSize > 0 && mCurRequestSize >= mMaxDownloadSize) {
                            nextTask = false;
                        }
                        if (nextTask) {
                            serialExecute(executeUrls);
                        } else {
                            onCompleted();
                        }
                    }
                }
            }

            @Override
            public void onLoad(DownloadImageTask.DownloadDetail detail) {
                mCurRequestSize += detail.requestSize;
                synchronized (mResourcePool) {
                    mResourcePool.put(executeUrl, detail);
                }

                if (isLastTask) {
                    onCompleted();
                } else {
                    boolean nextTask = true;
                    if (mCallbackMode == CALLBACK_MODE_FAST_FAIL && mHasTaskFail) {
                        nextTask = false;
                    }
                    // The budget check runs after this load's size has been added, so the download
                    // that crosses the limit is still kept in the result.
                    if (nextTask && mMaxDownloadSize > 0 && mCurRequestSize >= mMaxDownloadSize) {
                        nextTask = false;
                    }
                    if (nextTask) {
                        serialExecute(executeUrls);
                    } else {
                        onCompleted();
                    }
                }
            }
        }).setOnlyDownload(onlyDownload).start(executeUrl);
    }

    /**
     * The keys are copied into a new list so serialExecute can remove entries from it without
     * touching the pool's key set.
     */
    private void startTasks() {
        Set<String> urls = mResourcePool.keySet();
        List<String> executeUrls = new ArrayList<>();
        executeUrls.addAll(urls);

        if (EXECUTE_MODE_CONCURRENT == executeMode) {
            concurrentExecute(executeUrls);
        } else if (EXECUTE_MODE_SERIAL == executeMode) {
            serialExecute(executeUrls);
        }
    }

    /**
     * Synchronized so that deliveries from two completing downloads cannot overlap. Each callback
     * is nulled after its call, so any repeat call hands nothing on.
     */
    private synchronized void onCompleted() {
        Map<String, DownloadImageTask.DownloadDetail> result = new HashMap<>();
        synchronized (mResourcePool) {
            result.putAll(mResourcePool);
        }
        if (mCallback != null) {
            Map<String, Bitmap> bmpResult = new HashMap<>();
            for (Map.Entry<String, DownloadImageTask.DownloadDetail> entry : result.entrySet()) {
                // Entries with null values, meaning not downloaded or failed, are left out of the
                // Bitmap map.
                if (entry == null || entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                bmpResult.put(entry.getKey(), entry.getValue().bitmap);
            }
            mCallback.onLoad(bmpResult);
            // 避免重复调用
            mCallback = null;
        }
        if (mDetailCallback != null) {
            mDetailCallback.onLoad(result);
            mDetailCallback = null;
        }
    }

    public BatchDownloadImageTask callback(Callback callback) {
        mCallback = callback;
        return this;
    }

    public BatchDownloadImageTask detailCallback(DownloadDetailCallback callback) {
        mDetailCallback = callback;
        return this;
    }

    /**
     * Callbacks and modes must be set before this call, because downloads start here. An empty or
     * all-null URL set reports synchronously before this method returns.
     */
    public void execute(String... urls) {
        setEmpty(urls);
        startTasks();
    }

    public interface Callback {
        void onLoad(Map<String, Bitmap> result);
    }

    public interface DownloadDetailCallback {
        void onLoad(Map<String, DownloadImageTask.DownloadDetail> result);
    }
}
