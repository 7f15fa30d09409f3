/*
 * Robolectric tests that load a splash ad through PtgSplashAdLoader inside a blank activity and
 * check what reaches the listener and the server. The first test follows one ad through two shows,
 * a click and the countdown. The impression link is hit once however often onAdShow fires, and the
 * click hits its link and starts an activity for the landing page. onAdTimeOver comes only after
 * about five seconds of main-looper time. The second test checks the error codes for a code id
 * with no ad, a slot with no container and a server that no longer listens.
 */
package com.torvalia.ptgapi.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torvalia.adsdk.lib.interf.PtgSplashAd;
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
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PtgSplashAdLoaderTest {
    @Rule
    public final StubSdk sdk = new StubSdk();
    private Activity activity;
    private FrameLayout container;
    private PtgSplashAd splashAd;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(container = new FrameLayout(activity));
        // Runs what the activity's setup posted, so each test starts with an idle main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splashShowsOnceCountsClickAndTimesOut() {
        List<String> events = load("splash", "splash-show", container);
        StubSdk.await(() -> events.contains("onAdShow"));
        // The casts rely on the loader putting a view group into the container with the image as
        // that group's first child.
        ImageView image = (ImageView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        assertNotNull(image.getDrawable());
        StubSdk.await(() -> sdk.server.hits("/track/splash/imp") == 1);

        splashAd.load(); // detaches and attaches the view: a second show
        image.performClick();
        StubSdk.await(() -> sdk.server.hits("/track/splash/clk") == 1);
        // The second onAdShow leaves the impression count at one.
        assertEquals(1, sdk.server.hits("/track/splash/imp"));
        assertEquals(sdk.server.url() + "/landing/splash", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(List.of("load", "onAdShow", "onAdShow", "onAdClicked"), events);

        // Four seconds is short of the timeout, so the list still holds only the four events
        // above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(4, events.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // 5 s and the ticks' lateness
        assertEquals("onAdTimeOver", events.get(4));
    }

    @Test
    public void errorsReachTheListener() {
        // The server answers an unknown code id with an empty ad list, which reaches the listener
        // as error 10000.
        assertEquals(List.of("error 10000"), load("nothing", "splash-none", container));
        // With no container to show in, the load fails with 50000.
        assertEquals(List.of("error 50000"), load("splash", "splash-nobox", null));

        sdk.server.close(); // the SDK still points at it
        // A request the closed server can no longer answer ends in 40001.
        assertEquals(List.of("error 40001"), load("splash", "splash-dead", container));
    }

    private List<String> load(String codeId, String slotId, FrameLayout box) {
        // Callbacks may come from other threads while the test reads the list, hence the
        // copy-on-write list.
        List<String> events = new CopyOnWriteArrayList<>();
        AdSlot slot = new AdSlot.Builder().setCodeId(codeId).setPtgSlotId(slotId).setAdContainer(box).build();
        new PtgSplashAdLoader(activity).loadSplashAd(slot, new PtgAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }

            @Override
            public void onSplashAdLoad(PtgSplashAd ad) {
                splashAd = ad;
                events.add("load");
                // The proxy answers every interaction callback by adding its method name, so the
                // list records the order of all of them without naming each one.
                ad.setSplashInteractionListener((PtgSplashAd.AdInteractionListener) Proxy.newProxyInstance(
                        getClass().getClassLoader(), new Class<?>[]{PtgSplashAd.AdInteractionListener.class},
                        (proxy, method, args) -> events.add(method.getName())));
            }
        });
        // Returns once the first callback, a load or an error, has arrived; later events keep
        // landing in the same list.
        StubSdk.await(() -> !events.isEmpty());
        return events;
    }
}
