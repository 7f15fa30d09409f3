/*
 * Tests the preload rules of AdCacheManager for splash slots and the age filter of
 * AdObjectsStorage. The cache keeps shared state in the ad_cache_global_config preferences, which
 * the tests read and overwrite. today_preload_total_size holds the bytes downloaded, and
 * last_ad_slot_preload_record holds how many preloads ran and when the last one ran. Preloads wait
 * 30 s between runs and stop at a count of three. Routing the slot elsewhere clears the record,
 * and an offline preload tries again 30 s later. Stored ads whose request_time is over a day old
 * are dropped on write and on read.
 */
package com.torvalia.ptgapi.source;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import com.torvalia.adsdk.lib.constants.AdProviderType;
import com.torvalia.adsdk.lib.core.AdSourceParser;
import com.torvalia.adsdk.lib.core.PtgAdSdkInternal;
import com.torvalia.adsdk.lib.core.SdkConfig;
import com.torvalia.adsdk.lib.dispatcher.policy.DispatchPolicyItem;
import com.torvalia.adsdk.lib.model.AdObject;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.utils.LruDiskUtils;
import com.torvalia.ptgapi.StubSdk;
import com.torvalia.stub.StubPtgAdServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SplashCacheRulesTest {
    @Rule
    public final StubSdk sdk = new StubSdk();
    private final SharedPreferences global = RuntimeEnvironment.getApplication().getSharedPreferences("ad_cache_global_config", 0);

    @Test
    public void preloadKeepsItsLimitsAndRecordsItsBytes() throws Exception {
        AdCacheManager cache = routedCache("rules-a");
        cache.reportRequestAd();
        cache.preload();
        StubSdk.await(() -> global.contains("today_preload_total_size"));
        // The expected size is the length of the image the server sends, read from the same
        // resource, since the preload downloads that one image.
        long png = StubPtgAdServer.class.getResourceAsStream("/ptgserver/ad.png").readAllBytes().length;
        assertEquals(png, new JSONObject(global.getString("today_preload_total_size", "")).getLong("downloadSize"));

        cache.preload(); // within 30 s of the last
        // A record of three preloads, the last 31 s ago: the gap is past 30 s but the count is at
        // its limit, so the next preload fetches nothing.
        preloads(3);
        cache.preload();
        // With a count of two the next preload fetches, giving two /ad requests and two cached ads
        // in all.
        preloads(2);
        cache.preload();
        StubSdk.await(() -> cache.all().size() == 2);
        assertEquals(2, sdk.server.hits("/ad"));
    }

    @Test
    public void unroutedSlotLosesItsRecord() {
        AdCacheManager cache = routedCache("rules-b");
        cache.reportRequestAd();
        // Routing the slot to another code id makes the next preload drop the record instead of
        // fetching.
        route("rules-b", "other");
        cache.preload();
        route("rules-b", "splash");
        cache.preload();
        assertEquals("", global.getString("last_ad_slot_preload_record", ""));

        cache.reportRequestAd();
        cache.preload();
        StubSdk.await(() -> !cache.isEmpty());
        // Only the preload after the new reportRequestAd reached the server.
        assertEquals(1, sdk.server.hits("/ad"));
    }

    @Test
    public void preloadWithoutNetworkTriesAgainAfterTheInterval() {
        // No active network, so the preload cannot fetch.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        routedCache("rules-c").reportRequestAd();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        looper.runOneTask(); // the preload, 60 s on
        // The failed preload scheduled its next try 30 s after now.
        assertEquals(30_000, looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());
    }

    @Test
    public void storageDropsAdsOlderThanADay() throws Exception {
        AdObject fresh = AdSourceParser.parse("{}").adObject;
        // A request_time 25 hours back is past the one-day limit.
        AdObject stale = AdSourceParser.parse("{\"request_time\":" + (System.currentTimeMillis() - 25 * 3600_000L) + "}").adObject;
        LruDiskUtils disk = LruDiskUtils.get(RuntimeEnvironment.getApplication());
        // Writing both ads stores only the fresh one under key f.
        new AdObjectsStorage("g", "f").onSourceChanged(Arrays.asList(fresh, stale));
        assertEquals(1, new JSONArray(disk.getAsString("f")).length());

        // The stale ad written straight to disk is dropped again when the storage loads.
        disk.put("f", new JSONArray(Arrays.asList(fresh.getRawData(), stale.getRawData())).toString());
        assertEquals(1, new AdObjectsStorage("g", "f").onInit().size());
    }

    private static AdCacheManager routedCache(String id) {
        route(id, "splash");
        AdSlot slot = new AdSlot.Builder().setCodeId("splash").setPtgSlotId(id).build();
        slot.setStype(SdkConfig.AD_SPLASH);
        return AdCacheManager.getInstance(slot);
    }

    private static void route(String id, String codeId) {
        PtgAdSdkInternal.getInstance().getGlobalDispatcherManager().setPolicy(id,
                Collections.singletonList(new DispatchPolicyItem(AdProviderType.Ptg, codeId)));
    }

    /**
     * Overwrites the global record with count preloads, the last 31 s ago, so only the count can
     * hold a preload back.
     */
    private void preloads(int count) {
        global.edit().putString("last_ad_slot_preload_record", "{\"requestCount\":" + count
                + ",\"lastRequestTime\":" + (System.currentTimeMillis() - 31_000) + "}").apply();
    }
}
