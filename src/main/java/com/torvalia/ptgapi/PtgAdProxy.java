package com.torvalia.ptgapi;

import android.app.Activity;
import android.content.Context;

import com.torvalia.adsdk.lib.core.SdkConfig;
import com.torvalia.adsdk.lib.model.Ad;
import com.torvalia.adsdk.lib.model.AdObject;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.model.Callback;
import com.torvalia.ptgapi.source.AdCacheManager;
import com.torvalia.ptgapi.source.AdSourceSelector;
import com.torvalia.ptgapi.source.GlobalPtgApiSharedPreference;
import com.torvalia.ptgapi.source.NetworkAdSource;
import com.torvalia.ptgapi.tracking.PtgTrackManager;

/**
 * Where the loaders get their ads: splash ads through the slot's cache, the others straight from
 * the network.
 */
public class PtgAdProxy {

    private PtgAdProxy() {
    }

    /**
     * Records the slot for preloading, then hands out a cached ad, or loads one into the cache and
     * pops it.
     */
    public static void getSplashAd(Activity activity, AdSlot adSlot, Callback<AdObject> callback) {
        adSlot.setStype(SdkConfig.AD_SPLASH);
        GlobalPtgApiSharedPreference.recordSplashLoad(adSlot);
        AdCacheManager cache = AdCacheManager.getInstance(adSlot);
        cache.reportRequestAd();
        AdObject cached = cache.pop();
        if (cached != null) {
            callback.onSuccess(cached);
            return;
        }
        new AdSourceSelector(AdSourceSelector.STRATEGY_FIRST, cache, new NetworkAdSource()).load(adSlot, callback);
    }

    public static void getFeedAd(Context context, AdSlot adSlot, Callback<AdObject> callback) {
        adSlot.setStype(SdkConfig.AD_FEED);
        new NetworkAdSource().load(adSlot, callback);
    }

    public static void getBannerAd(Context context, AdSlot adSlot, Callback<AdObject> callback) {
        adSlot.setStype(SdkConfig.AD_BANNER);
        new NetworkAdSource().load(adSlot, callback);
    }

    public static void onAdClicked(Ad ad) {
        PtgTrackManager.doClk(ad);
    }
}
