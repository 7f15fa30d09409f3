/*
 * Runs PtgAutoRenderAdLoader against the ad server StubSdk starts, with the test as both the feed
 * listener and the interaction listener. load puts either the loaded ad or the error code into
 * result and waits for it, so one test walks several slots in turn. It checks a feed ad's fields,
 * its show and landing-page click, another slot's click, a download ad's click, an unknown slot,
 * and the tracking hits that follow.
 */
package com.torvalia.ptgapi.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.view.View;
import android.widget.FrameLayout;

import com.torvalia.adsdk.lib.interf.PtgFeedAd;
import com.torvalia.adsdk.lib.interf.PtgNativeAd;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.model.PtgImage;
import com.torvalia.adsdk.lib.provider.PtgAdNative;
import com.torvalia.ptgapi.StubSdk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PtgAutoRenderAdLoaderTest implements PtgAdNative.FeedAdListener, PtgNativeAd.AdInteractionListener {
    private final Application app = RuntimeEnvironment.getApplication();
    private String events = "";
    /**
     * Written by the loader callbacks and polled through StubSdk.await; volatile lets the polling
     * loop see the write.
     */
    private volatile Object result;
    @Rule
    public final StubSdk sdk = new StubSdk();

    @Test
    public void feedAdLoadsShowsOnceAndClicksByAction() {
        PtgFeedAd ad = (PtgFeedAd) load("feed");
        String got = ad.getTitle() + "|" + ad.getDescription() + "|" + ad.getAdId() + "|" + ad.getInteractionType();
        for (PtgImage image : ad.getImageList()) {
            got += "|" + image.getImageUrl();
        }
        // The server URL is stripped so the expectation does not depend on the server's address.
        // The three image entries differ only in their n query.
        assertEquals("Harbour Hotel feed|Rooms by the sea|req-feed-1|3|/img/ad.png|/img/ad.png?n=2|/img/ad.png?n=3",
                got.replace(sdk.server.url(), ""));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        ad.registerViewForInteraction(container, List.of(container), this);
        // Waits for the first show before toggling visibility.
        StubSdk.await(() -> !events.isEmpty());
        // Hides and shows the container again. The final events string expects a second show to
        // reach the listener, while the imp hit count stays 1.
        container.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
        container.performClick();
        // A click on the action-1 feed ad opens its landing page.
        assertEquals(sdk.server.url() + "/landing/feed", shadowOf(app).getNextStartedActivity().getDataString());

        View view = new View(app);
        ((PtgFeedAd) load("feed_other")).registerViewForInteraction(null, List.of(view), this);
        // Registered without a container, this ad adds only a click to events and no show. Its
        // click is not tracked, as checked at the end.
        view.performClick();
        assertEquals("show show click click ", events);
        ((PtgFeedAd) load("feed_download")).registerViewForInteraction(null, List.of(view), this);
        // The download ad's click asks DownloadManager for exactly one request.
        view.performClick();
        assertEquals(1, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
        assertEquals(10000, load("unknown"));
        // Tracking is sent asynchronously, so the hits are awaited rather than read at once.
        StubSdk.await(() -> sdk.server.hits("/track/feed_download/clk") == 1 && sdk.server.hits("/track/feed/clk") == 1
                && sdk.server.hits("/track/feed/imp") == 1);
        assertEquals(0, sdk.server.hits("/track/feed_other/clk"));
    }

    private Object load(String codeId) {
        // Cleared first so the wait is for this load's callback, not the previous result. Casting
        // the Integer error code to an ad would fail.
        result = null;
        new PtgAutoRenderAdLoader().loadAutoRenderAd(app, new AdSlot.Builder().setCodeId(codeId).build(), this);
        StubSdk.await(() -> result != null);
        return result;
    }

    @Override
    public void onError(int code, String message) {
        result = code;
    }

    @Override
    public void onFeedAdLoad(PtgFeedAd ad) {
        result = ad;
    }

    @Override
    public void onAdClicked(View view, PtgNativeAd ad) {
        events += "click ";
    }

    @Override
    public void onAdShow(PtgNativeAd ad) {
        events += "show ";
    }
}
