/*
 * Tests that ResourceApi.request reports why a splash request failed. An unknown code id gives
 * 10000 after one /ad request. A base URL whose paths the server does not know gives the HTTP
 * status 404, and a port where nothing listens gives ERROR_NETWORK with a non-empty message.
 */
package com.torvalia.ptgapi.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.text.TextUtils;

import com.torvalia.adsdk.lib.PtgAdConfig;
import com.torvalia.adsdk.lib.PtgAdSdk;
import com.torvalia.adsdk.lib.core.SdkConfig;
import com.torvalia.adsdk.lib.model.AdError;
import com.torvalia.adsdk.lib.model.AdObject;
import com.torvalia.adsdk.lib.model.Callback;
import com.torvalia.ptgapi.StubSdk;
import com.torvalia.stub.StubPtgAdServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ResourceApiTest {
    @Rule
    public final StubSdk sdk = new StubSdk();

    @Test
    public void failedRequestsReportAnErrorThatSaysWhy() throws Exception {
        assertEquals(10000, error("unknown-code").getErrorCode());
        assertEquals(1, sdk.server.hits("/ad"));

        // Re-initialising the SDK with an extra path segment sends the ad request to a path the
        // server answers with 404.
        serverAt(sdk.server.url() + "/nowhere");
        assertEquals(404, error("splash").getErrorCode());

        // Starting and then closing a second server yields a loopback address with nothing
        // listening.
        StubPtgAdServer gone = StubPtgAdServer.start();
        serverAt(gone.url());
        gone.close();
        AdError unreachable = error("splash");
        assertEquals(ResourceApi.ERROR_NETWORK, unreachable.getErrorCode());
        assertFalse(TextUtils.isEmpty(unreachable.getMessage()));
    }

    private static void serverAt(String url) {
        // Each init replaces the server base URL that later requests use.
        PtgAdSdk.init(RuntimeEnvironment.getApplication(), new PtgAdConfig("test-app-key", url));
    }

    private static AdError error(String codeId) {
        AtomicReference<AdError> result = new AtomicReference<>();
        ResourceApi.request(SdkConfig.AD_SPLASH, codeId, new Callback<AdObject>() {
            @Override
            public void onSuccess(AdObject adObject) {
                // Every case here must fail, so any success fails the test.
                throw new AssertionError("an ad for " + codeId);
            }

            @Override
            public void onError(AdError error) {
                result.set(error);
            }
        });
        StubSdk.await(() -> result.get() != null);
        return result.get();
    }
}
