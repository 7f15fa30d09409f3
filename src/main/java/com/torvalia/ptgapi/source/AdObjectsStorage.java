/*
 * Stores a pool's ads and settings. onSourceChanged writes the raw JSON of each ad requested
 * within the expiry window as a JSON array to LruDiskUtils under the per-slot name, and onInit
 * parses it back through AdSourceParser. The same per-slot name is the SharedPreferences file
 * behind putConfig and getStringConfig. The global methods use the globalSPFile, so every instance
 * built with that name shares those keys.
 */
package com.torvalia.ptgapi.source;

import android.text.TextUtils;

import com.torvalia.adsdk.lib.PtgAdSdk;
import com.torvalia.adsdk.lib.core.AdSourceParser;
import com.torvalia.adsdk.lib.model.AdObject;
import com.torvalia.adsdk.lib.utils.Logger;
import com.torvalia.adsdk.lib.utils.LruDiskUtils;
import com.torvalia.ptgapi.utils.SharedPreferencedUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;


public class AdObjectsStorage implements AdPool.InitLoader, AdPool.SourceChangedListener {


    private final long mAdObjectExpiredTime;
    private final String mFileName;

    private final String mConfigFileName;
    private final String mGlobalConfigFileName;

    public AdObjectsStorage(String globalSPFile, String spFile) {
        this(globalSPFile, spFile, 0);
    }


    private AdObjectsStorage(String globalSPFile, String spFile, long expiredTime) {
        // A non-positive expiry falls back to 86,400,000 ms. The public constructor always passes
        // 0, so instances built through it always use this value.
        this.mAdObjectExpiredTime = expiredTime > 0 ? expiredTime : 24 * 60 * 60 * 1000;
        this.mFileName = spFile + "_source";

        this.mConfigFileName = spFile;
        this.mGlobalConfigFileName = globalSPFile;
    }


    @Override
    public void onSourceChanged(List<AdObject> adObjects) {
        String saveConfig = "";
        long curTime = System.currentTimeMillis();
        try {
            JSONArray array = new JSONArray();
            for (AdObject adObject : adObjects) {
                //只缓存24小时以内的广告
                if (Math.abs(curTime - adObject.getRequestTime()) >= mAdObjectExpiredTime) {
                    continue;
                }

                if (!TextUtils.isEmpty(adObject.getRawData())) {
                    array.put(adObject.getRawData());
                } else {
                    Logger.e(" [AdCacheManager] 开屏缓存异常");
                }
            }

            saveConfig = array.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }

        // An empty list still yields "[]", which is written and clears the stored ads. saveConfig
        // stays empty only if building the array threw, and then the previous cache is kept.
        if (!TextUtils.isEmpty(saveConfig)) {
            LruDiskUtils.get(PtgAdSdk.getContext()).put(mConfigFileName, saveConfig);
        }
    }


    /**
     * Returns the stored ads that are still within the expiry window. If any stored ad has
     * expired, the reduced list is written back at once. Example: of three entries with one 25
     * hours old, two are returned and rewritten. Entries that fail to parse do not count as a
     * change, so they remain on disk unless a rewrite happens.
     */
    @Override
    public List<AdObject> onInit() {
        List<AdObject> loadAdObjects = new ArrayList<>();

        String loadConfig = LruDiskUtils.get(PtgAdSdk.getContext()).getAsString(mConfigFileName);
        if (!TextUtils.isEmpty(loadConfig)) {
            try {
                boolean hasChanged = false;

                JSONArray jsonArray = new JSONArray(loadConfig);
                long curTime = System.currentTimeMillis();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String rawData = jsonArray.getString(i);
                    if (!TextUtils.isEmpty(rawData)) {
                        AdSourceParser.AdParseResult result = AdSourceParser.parse(rawData);

                        if (result.success && result.adObject != null) {
                            long requestTime = result.adObject.getRequestTime();
                            //只缓存24小时以内的广告
                            if (Math.abs(curTime - requestTime) < mAdObjectExpiredTime) {
                                loadAdObjects.add(result.adObject);
                            } else {
                                hasChanged = true;
                            }
                        }
                    }
                }

                if (hasChanged) {
                    onSourceChanged(loadAdObjects);
                }
            } catch (Exception e) {
                // A malformed stored array is logged, and the ads parsed before the error are
                // still returned without a rewrite.
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
        }

        return loadAdObjects;
    }

    public void putConfig(String key, String value) {
        // An empty key is ignored without writing anything.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferencedUtil.putString(PtgAdSdk.getContext(), mConfigFileName, key, value);
    }


    public void putConfig(String key, long value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferencedUtil.putLong(PtgAdSdk.getContext(), mConfigFileName, key, value);
    }

    public String getStringConfig(String key) {
        return SharedPreferencedUtil.getString(PtgAdSdk.getContext(), mConfigFileName, key);
    }

    public long getLongConfig(String key) {
        return SharedPreferencedUtil.getLong(PtgAdSdk.getContext(), mConfigFileName, key);
    }

    public void putGlobalConfig(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferencedUtil.putString(PtgAdSdk.getContext(), mGlobalConfigFileName, key, value);
    }

    public String getStringGlobalConfig(String key) {
        return SharedPreferencedUtil.getString(PtgAdSdk.getContext(), mGlobalConfigFileName, key);
    }


}
