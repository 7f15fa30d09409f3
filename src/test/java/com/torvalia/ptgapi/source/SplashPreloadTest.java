/*
 * Follows a splash request through PtgAdProxy and the preload it triggers. The first request
 * fetches from the server and records itself. After 61 s of main-looper time, the scheduled
 * preload fetches again and stores the ad image on disk under the image src. The next request is
 * then answered from that cache without another /ad request.
 */
package com.torvalia.ptgapi.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torvalia.adsdk.lib.constants.AdProviderType;
import com.torvalia.adsdk.lib.core.PtgAdSdkInternal;
import com.torvalia.adsdk.lib.dispatcher.policy.DispatchPolicyItem;
import com.torvalia.adsdk.lib.model.AdError;
import com.torvalia.adsdk.lib.model.AdObject;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.model.Callback;
import com.torvalia.adsdk.lib.utils.LruDiskUtils;
import com.torvalia.ptgapi.PtgAdProxy;
import com.torvalia.ptgapi.StubSdk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SplashPreloadTest {
    @Rule
    public final StubSdk sdk = new StubSdk();

    @Test
    public void preloadFillsTheCacheThatServesTheNextSplashRequest() {
        // Routes slot splash-slot to the Ptg provider with code id splash, the same ids that
        // slot() builds.
        PtgAdSdkInternal.getInstance().getGlobalDispatcherManager().setPolicy("splash-slot",
                Collections.singletonList(new DispatchPolicyItem(AdProviderType.Ptg, "splash")));

        assertNotNull(request());
        assertEquals(1, sdk.server.hits("/ad"));

        // reportRequestAd scheduled the preload 60 s out
        AdCacheManager cache = AdCacheManager.getInstance(slot());
        // One second past the 60 s delay, so the preload task runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        StubSdk.await(() -> !cache.isEmpty());
        assertEquals(2, sdk.server.hits("/ad"));
        StubSdk.await(() -> sdk.server.hits("/img/ad.png") == 1);
        // The cached ad alone does not show that its image was stored, so the test also waits for
        // the bytes on disk.
        StubSdk.await(() -> LruDiskUtils.get(RuntimeEnvironment.getApplication()).getAsBinary(cache.peek().getAd().get(0).getSrc()) != null);

        AdObject cached = request();
        assertEquals("Sunrise Coffee splash", cached.getAd().get(0).getTitle());
        // The count stays at two because this answer came from the cache.
        assertEquals(2, sdk.server.hits("/ad"));
    }

    /**
     * A new slot each call with the same ids and the splash type, so the requests and the cache
     * lookup name the same slot.
     */
    private static AdSlot slot() {
        AdSlot slot = new AdSlot.Builder().setCodeId("splash").setPtgSlotId("splash-slot").build();
        slot.setStype(com.torvalia.adsdk.lib.core.SdkConfig.AD_SPLASH);
        return slot;
    }

    private AdObject request() {
        AtomicReference<AdObject> result = new AtomicReference<>();
        PtgAdProxy.getSplashAd(null, slot(), new Callback<AdObject>() {
            @Override
            public void onSuccess(AdObject adObject) {
                result.set(adObject);
            }

            @Override
            public void onError(AdError error) {
                throw new AssertionError(error.getMessage());
            }
        });
        StubSdk.await(() -> result.get() != null);
        return result.get();
    }
}
