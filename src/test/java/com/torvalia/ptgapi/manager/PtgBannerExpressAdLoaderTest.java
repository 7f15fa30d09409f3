/*
 * Drives PtgBannerExpressAdLoader against the StubSdk server and records every callback name into
 * one events list, so the exact order can be asserted. The banner is rendered, attached twice to a
 * container in a real activity, clicked and closed. The expectation is two onAdShow calls but one
 * impression hit. An empty slot is expected to fail at load, and a broken image at render.
 */
package com.torvalia.ptgapi.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvalia.adsdk.lib.interf.PtgNativeExpressAd;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.provider.PtgAdNative;
import com.torvalia.ptgapi.StubSdk;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PtgBannerExpressAdLoaderTest {
    /**
     * Callbacks may arrive on other threads while await polls the size, so a thread-safe list is
     * used.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    @Rule
    public final StubSdk sdk = new StubSdk();
    private Activity activity;
    private FrameLayout container;
    private PtgNativeExpressAd loaded;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The container sits in the activity's window, so adding the banner attaches it.
        activity.setContentView(container = new FrameLayout(activity));
    }

    @Test
    public void bannerRendersShowsOnceCountsClickAndCloses() {
        PtgNativeExpressAd ad = load("banner");
        ad.render();
        StubSdk.await(() -> events.contains("onRenderSuccess"));
        ViewGroup banner = (ViewGroup) ad.getExpressAdView();
        // Child 1 of the rendered banner holds the title. Child 2 is the close control clicked
        // below.
        assertEquals("City Bikes banner", ((TextView) banner.getChildAt(1)).getText().toString());

        // Two attach cycles, with the main looper idled after each so its attach work runs. The
        // listener should hear two shows while the impression is tracked once.
        for (int show = 0; show < 2; show++) {
            container.removeAllViews();
            container.addView(banner);
            shadowOf(Looper.getMainLooper()).idle();
        }
        StubSdk.await(() -> sdk.server.hits("/track/banner/imp") == 1);
        banner.performClick();
        StubSdk.await(() -> sdk.server.hits("/track/banner/clk") == 1);
        banner.getChildAt(2).performClick(); // the close control
        // "load" is written by the test itself, and the rest by the interaction listener, in this
        // order.
        assertEquals(List.of("load", "onRenderSuccess", "onAdShow", "onAdShow", "onAdClicked", "onAdDismiss"), events);
        assertEquals(1, sdk.server.hits("/track/banner/imp"));
    }

    @Test
    public void emptySlotAndBrokenImageFail() {
        // The empty slot fails at load with 10000. The broken-image slot loads and then fails at
        // render.
        load("nothing");
        load("banner_broken").render();
        // The render failure arrives asynchronously, so the test waits for the third event.
        StubSdk.await(() -> events.size() == 3);
        assertEquals(List.of("error 10000", "load", "onRenderFail"), events);
    }

    private PtgNativeExpressAd load(String codeId) {
        // Waits for whichever comes next, load or error. When the load fails, the returned ad is
        // whatever an earlier load left, or null.
        int before = events.size();
        AdSlot slot = new AdSlot.Builder().setCodeId(codeId).build();
        new PtgBannerExpressAdLoader().loadBannerExpressAd(activity, slot, new PtgAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }

            @Override
            public void onNativeExpressAdLoad(PtgNativeExpressAd ad) {
                // both variants; the wrapper keeps the last
                ad.setExpressInteractionListener(listener(PtgNativeExpressAd.ExpressAdInteractionListener.class, new ArrayList<>()));
                // Only this proxy records into events; the other records into a list that nothing
                // reads.
                ad.setExpressInteractionListener(listener(PtgNativeExpressAd.AdInteractionListener.class, events));
                loaded = ad;
                events.add("load");
            }
        });
        StubSdk.await(() -> events.size() > before);
        return loaded;
    }

    /**
     * The proxy records each called method's name into the given list.
     */
    private <T> T listener(Class<T> type, List<String> into) {
        return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> into.add(method.getName())));
    }
}
