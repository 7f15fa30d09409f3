/*
 * Keeps one ad pool per slot combination of stype, ptg slot and consumer slot, and preloads ads
 * into it in the background. reportRequestAd saves the last request in the pool's per-slot config
 * and schedules preloadTask on the main thread. Each run loads one ad through SimpleAdSource, then
 * queues downloads of the image URLs of every cached ad on a single-thread executor. Preloading is
 * gated by the dispatch policy, a seven-day age limit on the last request, three preloads per day,
 * thirty-second spacing and a daily download budget of 1,048,576. The daily count and download
 * total live in the global config file that every storage built here shares, so these limits are
 * counted across all slots together.
 */
package com.torvalia.ptgapi.source;

import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.torvalia.adsdk.lib.PtgAdSdk;
import com.torvalia.adsdk.lib.constants.AdProviderType;
import com.torvalia.adsdk.lib.core.PtgAdSdkInternal;
import com.torvalia.adsdk.lib.core.SdkConfig;
import com.torvalia.adsdk.lib.dispatcher.DispatchManager;
import com.torvalia.adsdk.lib.dispatcher.policy.DispatchPolicyItem;
import com.torvalia.adsdk.lib.model.Ad;
import com.torvalia.adsdk.lib.model.AdError;
import com.torvalia.adsdk.lib.model.AdObject;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.model.Callback;
import com.torvalia.ptgapi.utils.BatchDownloadImageTask;
import com.torvalia.ptgapi.utils.DownloadImageTask;
import com.torvalia.adsdk.lib.utils.Logger;
import com.torvalia.adsdk.lib.utils.LruDiskUtils;
import com.torvalia.adsdk.lib.utils.NetWorkUtils;
import com.torvalia.adsdk.lib.utils.ThreadUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 广告缓存
 */

public class AdCacheManager extends BaseAdPool {

    //一天最多预加载次数
    private static final long PRELOAD_EXECUTE_COUNT_EVERYDAY
            = 3;
    //预加载间隔时间
    private static final long PRELOAD_INTERVAL_TIME
            = 30 * 1000;
    //预加载失效的时间
    private static final long PRELOAD_INTERVAL_INVALID_TIME
            = 7 * 24 * 60 * 60 * 1000;
    //一天最多预加载流量
    private static final long PRELOAD_MAX_DOWNLOAD_SIZE
            = 1024 * 1024;

    /**
     * Fallback storage and instance. isLegal is false for them, so preload, reportRequestAd,
     * startPreloadTask and clearDownloadCache do no work on the default instance.
     */
    private static final AdObjectsStorage DEFAULT_AD_STORAGE = new AdObjectsStorage("ad_cache_global_config", "ad_cache_for_default_default");
    private static final AdCacheManager DEFAULT_AD_CACHE
            = new AdCacheManager(0, "default", "default", DEFAULT_AD_STORAGE);

    /**
     * One worker thread per instance, so the resource downloads queued by successive preloads run
     * one after another.
     */
    private final ExecutorService mResourcePool = Executors.newSingleThreadExecutor();
    /**
     * Serializes reads and updates of the daily download total, which are read-modify-write steps
     * on the global config.
     */
    private final Object mDownloadSizeLocker = new Object();

    private final String mSlotId;
    private final String mConsumerSlotId;

    private final int mSType;

    private final AdObjectsStorage mStorage;


    /**
     * 给预加载的AdSlot调用，请勿使用declerator
     * @param adSlot adSlot
     * @return adCache
     */
    public static AdCacheManager getInstance(AdSlot adSlot) {
        // The slot's code id is used as the consumer slot id.
        return AdCacheManager.getInstance(adSlot.getStype(), adSlot.getPtgSlotID(), adSlot.getCodeId());
    }

    /**
     * Instances keyed by "stype_ptgSlotId_consumerSlotId". The map is private and only put is
     * called on it, so entries stay for the life of the process.
     */
    private static final Map<String, AdCacheManager> CACHE_POOL = new ConcurrentHashMap<>();

    /**
     * 给预加载的AdSlot调用，请勿使用declerator
     *
     * @param stype             stype
     * @param ptgSlotId      ptgSlotId
     * @param consumerSlotId consumerSlotId
     * @return adCache
     */
    private static AdCacheManager getInstance(int stype, String ptgSlotId, String consumerSlotId) {
        // Locking the map makes the lookup and the creation one step, so two threads asking for
        // the same key get the same instance.
        synchronized (CACHE_POOL) {
            AdCacheManager applyAdCache = DEFAULT_AD_CACHE;
            // A zero stype or an empty id returns DEFAULT_AD_CACHE and creates no entry. For
            // example, stype 0 with valid ids still gets the default instance.
            if (stype != 0 && !TextUtils.isEmpty(ptgSlotId) && !TextUtils.isEmpty(consumerSlotId)) {
                String cacheKey = stype + "_" + ptgSlotId + "_" + consumerSlotId;
                applyAdCache = CACHE_POOL.get(cacheKey);
                if (applyAdCache == null) {
                    // The storage file names leave out stype, so instances that differ only in
                    // stype use the same per-slot config and cache names.
                    applyAdCache = new AdCacheManager(stype, ptgSlotId, consumerSlotId, new AdObjectsStorage("ad_cache_global_config", "ad_cache_for_" + ptgSlotId + "_" + consumerSlotId));
                    CACHE_POOL.put(cacheKey, applyAdCache);
                }
            }

            return applyAdCache;
        }
    }


    private AdCacheManager(int stype, String ptgSlotId, String consumerSlotId, AdObjectsStorage storage) {
        this.mSType = stype;
        this.mSlotId = ptgSlotId;
        this.mConsumerSlotId = consumerSlotId;
        // A null storage is replaced by the default one, which also makes isLegal false for this
        // instance.
        mStorage = storage == null ? DEFAULT_AD_STORAGE : storage;

        // Registers the storage as this pool's InitLoader and as a SourceChangedListener.
        init(mStorage);
        addSourceChangedListener(mStorage);
    }


    /**
     * Collects the distinct URLs of every ad in the given objects (src, each ext url and the ext
     * logo) and downloads them on mResourcePool, capped by what remains of today's budget. The
     * sizes reported back are added to the daily total.
     */
    private void checkAndPreDownloadResources(final List<AdObject> adObjects) {
        mResourcePool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Set<String> urls = new HashSet<>();
                    for (AdObject adObject : adObjects) {
                        List<Ad> ads = adObject.getAd();
                        if (ads == null || ads.isEmpty()) {
                            continue;
                        }

                        for (Ad ad : ads) {
                            if (ad == null) {
                                continue;
                            }

                            if (!TextUtils.isEmpty(ad.getSrc())) {
                                urls.add(ad.getSrc());
                            }

                            if (ad.getExt_urls() != null && !ad.getExt_urls().isEmpty()) {
                                for (String url : ad.getExt_urls()) {
                                    if (!TextUtils.isEmpty(url)) {
                                        urls.add(url);
                                    }
                                }
                            }

                            if (ad.getExt() != null && !TextUtils.isEmpty(ad.getExt().getLogo())) {
                                urls.add(ad.getExt().getLogo());
                            }
                        }
                    }

                    String[] result = new String[urls.size()];
                    urls.toArray(result);
                    // Remaining budget example: with 900,000 already downloaded today this is
                    // 1,048,576 − 900,000 = 148,576. Once the total passes the cap, the value is
                    // clamped to 0.
                    long maxDownloadSize = PRELOAD_MAX_DOWNLOAD_SIZE - getTodayDownloadSize();
                    maxDownloadSize = maxDownloadSize < 0 ? 0 : maxDownloadSize;

                    new BatchDownloadImageTask(PtgAdSdk.getContext())
                            .setOnlyDownload()
                            .setSerialDownload(maxDownloadSize)
                            .detailCallback(new BatchDownloadImageTask.DownloadDetailCallback() {
                                @Override
                                public void onLoad(Map<String, DownloadImageTask.DownloadDetail> results) {
                                    // Adds up requestSize over all results, counting null details
                                    // as 0. enableSetPreloadTask and enablePreload later compare
                                    // the stored total against the cap.
                                    long downloadSize = 0;
                                    for (DownloadImageTask.DownloadDetail detail : results.values()) {
                                        downloadSize += detail == null ? 0 : detail.requestSize;
                                    }
                                    recordTodayDownloadSize(downloadSize);
                                }
                            })
                            .execute(result);
                } catch (Exception e) {
                    // A failure while collecting URLs or starting the downloads is only logged,
                    // and the daily total is left unchanged.
                    Logger.e(e.getMessage());
                }
            }
        });
    }


    /**
     * Reschedules itself after each preload while enableSetPreloadTask holds. The chain ends once
     * the daily count or byte budget is spent, the request record is older than seven days or
     * cleared, or the policy no longer lists the slot.
     */
    private final Runnable preloadTask = new Runnable() {
        @Override
        public void run() {
            try {
                AdCacheManager.this.preload();

                if (enableSetPreloadTask()) {
                    long delayTime = countNextPreloadDelayTime();
                    // A delay of 0 means no preload ran just now, e.g. without a network: wait one
                    // interval before trying again.
                    ThreadUtils.runMainOnlyTask(this, delayTime > 0 ? delayTime : PRELOAD_INTERVAL_TIME);
                }
            } catch (Exception e) {

                Logger.e(e.getMessage());
            }
        }
    };


    /**
     * Clears the LruDiskUtils cache of the SDK context, which also holds the ad lists written by
     * AdObjectsStorage.
     */
    @VisibleForTesting
    public void clearDownloadCache() {
        if (isLegal()) {
            LruDiskUtils.get(PtgAdSdk.getContext()).clear();
        }
    }

    /**
     * 开始预加载
     */
    public static void startPreloadTask() {
        // Restarts preloading for the splash slot pair stored in GlobalPtgApiSharedPreference, and
        // does nothing if either id is empty. Passing -1 means there is no fallback delay, so a
        // computed delay of 0 runs the task at once.
        String ptgSlotId = GlobalPtgApiSharedPreference.getLastRequestSplashSlotId();
        String consumerSlotId = GlobalPtgApiSharedPreference.getLastRequestSplashConsumerSlotId();
        if (!TextUtils.isEmpty(ptgSlotId) && !TextUtils.isEmpty(consumerSlotId)) {
            getInstance(SdkConfig.AD_SPLASH, ptgSlotId, consumerSlotId).startPreloadTask(-1);
        }
    }

    /**
     * Example: reportRequestAd passes 60,000. With no preload yet today the computed delay is 0,
     * so the task runs after 60 seconds. A preload 10 seconds ago instead gives 20,000, and that
     * delay is kept.
     */
    private void startPreloadTask(long initDelay) {
        if (isLegal() && enableSetPreloadTask()) {
            long delayTime = countNextPreloadDelayTime();
            //计算出的延迟为0时使用初始延迟
            if (initDelay > 0 && delayTime == 0) {
                delayTime = initDelay;
            }
            ThreadUtils.runMainOnlyTask(preloadTask, delayTime);
        }
    }

    /**
     * Loads one ad for the recorded consumer slot when the device is online and enablePreload
     * allows it. The day's count is raised before the load starts, so failed loads also use up one
     * of the three daily runs.
     */
    public void preload() {
        if (!isLegal()) {
            return;
        }

        if(!NetWorkUtils.isConnected(PtgAdSdk.getContext())) return;
        AdLoadRecord record = getLastRequestAdRecord();
        if (record != null && enablePreload()) {
            recordTodayPreloadCount();

            SimpleAdSource.get().load(mSType, record.codeId, this, 0, new Callback<AdObject>() {
                @Override
                public void onSuccess(AdObject object) {
                    // Resources are queued for every ad now in the pool, not only the one just
                    // loaded.
                    List<AdObject> adObjects = all();
                    checkAndPreDownloadResources(adObjects);
                }

                @Override
                public void onError(AdError error) {
                    Logger.e(error.getMessage());
                }
            });
        }
    }


    /**
     * Returns the milliseconds left until thirty seconds after the last preload, or 0 if that
     * moment has passed or the last preload was not today. Example: last preload at 10:00:00 and
     * now 10:00:12 gives 18,000; at 10:00:45 it gives 0.
     */
    private long countNextPreloadDelayTime() {
        long lastPreloadTime = getLastPreloadTime();
        long curTime = System.currentTimeMillis();

        long delayTime = 0;
        if (DateUtils.isToday(lastPreloadTime)) {
            delayTime = lastPreloadTime + PRELOAD_INTERVAL_TIME;
            if (delayTime > curTime) {
                delayTime = delayTime - curTime;
            } else {
                delayTime = 0;
            }
        }

        return delayTime;
    }

    /**
     * Decides whether to keep scheduling. It needs a stored request record whose slot policy lists
     * a Ptg consumer with the recorded code id, fewer than three preloads today, and today's total
     * under the cap. Unlike enablePreload, it ignores the thirty-second spacing and never clears
     * the record.
     */
    private boolean enableSetPreloadTask() {
        AdLoadRecord record = getLastRequestAdRecord();
        if (record != null) {
            DispatchManager manager = PtgAdSdkInternal.getInstance().getGlobalDispatcherManager();
            boolean isConfigured = false;
            if (manager != null) {
                List<DispatchPolicyItem> policyItems = manager.getPolicy(record.slotId);
                for (DispatchPolicyItem item : policyItems) {
                    if (AdProviderType.Ptg.equals(item.getConsumerType()) && record.codeId.equals(item.getConsumerSlotId())) {
                        isConfigured = true;
                        break;
                    }
                }
            }

            if (!isConfigured) {
                return false;
            }

            long curTime = System.currentTimeMillis();
            long lastRequestTime = record.requestTime;
            // Absolute difference, so a request time more than 604,800,000 ms away in either
            // direction counts as stale.
            if (Math.abs(curTime - lastRequestTime) >= PRELOAD_INTERVAL_INVALID_TIME) {
                return false;
            }

            long todayPreloadCount = getTodayPreloadCount();
            if (todayPreloadCount >= PRELOAD_EXECUTE_COUNT_EVERYDAY) {
                return false;
            }

            long downloadSize = getTodayDownloadSize();
            if (downloadSize >= PRELOAD_MAX_DOWNLOAD_SIZE) {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Runs the same policy and age tests as enableSetPreloadTask and adds the thirty-second
     * spacing since the last preload. When the slot is no longer listed or the request is stale,
     * the record is cleared, so later checks find no record and scheduling stops.
     */
    private boolean enablePreload() {
        AdLoadRecord record = getLastRequestAdRecord();
        if (record != null) {
            DispatchManager manager = PtgAdSdkInternal.getInstance().getGlobalDispatcherManager();
            boolean isConfigured = false;
            if (manager != null) {
                List<DispatchPolicyItem> policyItems = manager.getPolicy(record.slotId);
                for (DispatchPolicyItem item : policyItems) {
                    if (AdProviderType.Ptg.equals(item.getConsumerType()) && record.codeId.equals(item.getConsumerSlotId())) {
                        isConfigured = true;
                        break;
                    }
                }
            }

            long curTime = System.currentTimeMillis();
            long lastRequestTime = record.requestTime;
            if (isConfigured && Math.abs(curTime - lastRequestTime) >= PRELOAD_INTERVAL_INVALID_TIME) {
                isConfigured = false;
            }

            if (isConfigured) {
                long lastPreloadTime = getLastPreloadTime();
                long todayPreloadCount = getTodayPreloadCount();
                long downloadSize = getTodayDownloadSize();
                if (todayPreloadCount >= PRELOAD_EXECUTE_COUNT_EVERYDAY) {
                    return false;
                } else if (Math.abs(curTime - lastPreloadTime) < PRELOAD_INTERVAL_TIME) {
                    return false;
                } else if (downloadSize >= PRELOAD_MAX_DOWNLOAD_SIZE) {
                    return false;
                } else {
                    return true;
                }
            } else {
                clearAdRequestRecord();
            }
        }

        return false;
    }

    /**
     * After this write, AdLoadRecord parses nothing legal and getLastRequestAdRecord returns null.
     */
    private void clearAdRequestRecord() {
        mStorage.putConfig("last_ad_slot_id", "");
    }

    /**
     * Saves this slot pair with the current time as the last request, then schedules preloading
     * with a 60-second fallback delay. If either id is empty the record is not legal and nothing
     * is saved.
     */
    public void reportRequestAd() {
        if (isLegal()) {
            AdLoadRecord record = new AdLoadRecord(mSlotId, mConsumerSlotId, System.currentTimeMillis());
            if (record.isLegal) {
                mStorage.putConfig("last_ad_slot_id", record.toConfig());
                startPreloadTask(60 * 1000);
            }
        }
    }

    /**
     * A missing or malformed stored value, or one without both ids, yields null.
     */
    private AdLoadRecord getLastRequestAdRecord() {
        String config = mStorage.getStringConfig("last_ad_slot_id");
        AdLoadRecord record = new AdLoadRecord(config);
        if (record.isLegal) {
            return record;
        }

        return null;
    }

    /**
     * Raises today's preload count and stamps the current time, which serves as the last preload
     * time for the spacing checks. Example: a count of 2 stored today becomes 3, while one from
     * yesterday or an unreadable one restarts at 1.
     */
    private void recordTodayPreloadCount() {
        String config = mStorage.getStringGlobalConfig("last_ad_slot_preload_record");
        AdPreloadRecord record = new AdPreloadRecord(config);
        int count = (record.isLegal && DateUtils.isToday(record.lastRequestTime)) ? record.requestCount + 1 : 1;
        record = new AdPreloadRecord(count, System.currentTimeMillis());
        mStorage.putGlobalConfig("last_ad_slot_preload_record", record.toConfig());
    }

    private int getTodayPreloadCount() {
        String config = mStorage.getStringGlobalConfig("last_ad_slot_preload_record");
        AdPreloadRecord record = new AdPreloadRecord(config);
        return (record.isLegal && DateUtils.isToday(record.lastRequestTime)) ? record.requestCount : 0;
    }

    /**
     * The time is not limited to today, so countNextPreloadDelayTime checks the date itself. It
     * returns 0 when nothing readable is stored.
     */
    private long getLastPreloadTime() {
        String config = mStorage.getStringGlobalConfig("last_ad_slot_preload_record");
        AdPreloadRecord record = new AdPreloadRecord(config);
        return record.isLegal ? record.lastRequestTime : 0;
    }

    /**
     * Adds to today's total, starting again from 0 when the stored record is missing, unreadable
     * or from another day. Example: 300,000 stored today plus 200,000 saves 500,000. recordTime
     * keeps the time of the day's first write.
     */
    private void recordTodayDownloadSize(long downloadSize) {
        synchronized (mDownloadSizeLocker) {
            String config = mStorage.getStringGlobalConfig("today_preload_total_size");
            DownloadRecord downloadRecord = null;
            if (!TextUtils.isEmpty(config)) {
                downloadRecord = new DownloadRecord(config);
                if (!downloadRecord.isLegal) {
                    downloadRecord = null;
                }
            }

            if (downloadRecord != null && !DateUtils.isToday(downloadRecord.recordTime)) {
                downloadRecord = null;
            }

            if (downloadRecord == null) {
                downloadRecord = new DownloadRecord(0, System.currentTimeMillis());
            }

            downloadRecord.downloadSize += downloadSize;

            mStorage.putGlobalConfig("today_preload_total_size", downloadRecord.toConfig());
        }
    }

    /**
     * Read-only counterpart: returns 0 for a missing, unreadable or older record and writes
     * nothing.
     */
    private long getTodayDownloadSize() {
        synchronized (mDownloadSizeLocker) {
            String config = mStorage.getStringGlobalConfig("today_preload_total_size");
            DownloadRecord downloadRecord = null;
            if (!TextUtils.isEmpty(config)) {
                downloadRecord = new DownloadRecord(config);
                if (!downloadRecord.isLegal) {
                    downloadRecord = null;
                }
            }

            if (downloadRecord != null && !DateUtils.isToday(downloadRecord.recordTime)) {
                downloadRecord = null;
            }

            if (downloadRecord == null) {
                downloadRecord = new DownloadRecord(0, System.currentTimeMillis());
            }

            return downloadRecord.downloadSize;
        }

    }

    /**
     * Checking the storage as well as the instance also excludes instances built with a null
     * storage.
     */
    private boolean isLegal() {
        return this != DEFAULT_AD_CACHE && mStorage != DEFAULT_AD_STORAGE;
    }

    /**
     * The last request for a slot pair, stored as JSON with slotId, codeId and requestTime.
     * isLegal is set only when both ids are non-empty; any parse failure, including a missing key,
     * leaves it false.
     */
    private static class AdLoadRecord {
        String slotId;
        String codeId;
        long requestTime;

        boolean isLegal = false;

        AdLoadRecord(String slotId, String codeId, long requestTime) {
            this.slotId = slotId;
            this.codeId = codeId;
            this.requestTime = requestTime;
            isLegal = !TextUtils.isEmpty(slotId) && !TextUtils.isEmpty(codeId);
        }

        AdLoadRecord(String config) {
            try {
                if (!TextUtils.isEmpty(config)) {
                    JSONObject jsonObject = new JSONObject(config);
                    slotId = jsonObject.getString("slotId");
                    codeId = jsonObject.getString("codeId");
                    requestTime = jsonObject.getLong("requestTime");
                    isLegal = !TextUtils.isEmpty(slotId) && !TextUtils.isEmpty(codeId);
                }
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }

        String toConfig() {
            JSONObject object = new JSONObject();
            try {
                object.put("slotId", slotId);
                object.put("codeId", codeId);
                object.put("requestTime", requestTime);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }

            return object.toString();
        }

        @NonNull
        @Override
        public String toString() {
            return "AdLoadRecord{" +
                    "slotId='" + slotId + '\'' +
                    ", codeId='" + codeId + '\'' +
                    ", requestTime=" + requestTime +
                    ", isLegal=" + isLegal +
                    '}';
        }
    }

    /**
     * Daily preload counter with the time of the last preload. The string constructor sets isLegal
     * only when both keys parse, so callers otherwise start a fresh count.
     */
    private static class AdPreloadRecord {
        int requestCount;
        long lastRequestTime;

        boolean isLegal = false;

        AdPreloadRecord(int requestCount, long lastRequestTime) {
            this.requestCount = requestCount;
            this.lastRequestTime = lastRequestTime;
            this.isLegal = true;
        }

        AdPreloadRecord(String config) {
            try {
                if (!TextUtils.isEmpty(config)) {
                    JSONObject jsonObject = new JSONObject(config);
                    requestCount = jsonObject.getInt("requestCount");
                    lastRequestTime = jsonObject.getLong("lastRequestTime");
                    isLegal = true;
                }
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }

        String toConfig() {
            JSONObject object = new JSONObject();
            try {
                object.put("requestCount", requestCount);
                object.put("lastRequestTime", lastRequestTime);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }

            return object.toString();
        }

    }

    /**
     * Download total for one day. recordTime is stored under the JSON key "lastRequestTime" on
     * both write and read.
     */
    private static class DownloadRecord {
        long downloadSize;
        long recordTime;

        boolean isLegal = false;

        DownloadRecord(long downloadSize, long recordTime) {
            this.downloadSize = downloadSize;
            this.recordTime = recordTime;
            this.isLegal = true;
        }

        DownloadRecord(String config) {
            try {
                if (!TextUtils.isEmpty(config)) {
                    JSONObject jsonObject = new JSONObject(config);
                    downloadSize = jsonObject.getLong("downloadSize");
                    recordTime = jsonObject.getLong("lastRequestTime");
                    isLegal = true;
                }
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }

        String toConfig() {
            JSONObject object = new JSONObject();
            try {
                object.put("downloadSize", downloadSize);
                object.put("lastRequestTime", recordTime);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }

            return object.toString();
        }

    }
}
