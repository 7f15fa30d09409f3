/*
 * Tests PtgTrackManager and AdTrackTimer against the server's hit counts. An imp map is keyed by
 * delay in milliseconds. Key 0 is sent at once with the ad's ua as User-Agent, and later keys fire
 * after their own delay counted from the start, whatever their order in the JSON. Each do method
 * sends only the links of its own field and nothing for an ad without them, and a timer whose
 * predicate returns false sends nothing.
 */
package com.torvalia.ptgapi.tracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torvalia.adsdk.lib.core.AdSourceParser;
import com.torvalia.adsdk.lib.model.AdObject;
import com.torvalia.ptgapi.StubSdk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PtgTrackManagerTest {
    @Rule
    public final StubSdk sdk = new StubSdk();

    @Test
    public void impReportsKeyZeroAtOnceWithTheUaAndDelayedKeysInOrder() {
        // The keys are listed out of order, 2000 before 0 and 1000, so firing order must come from
        // the key values.
        PtgTrackManager.doImp(ad("\"ua\": \"PtgTest/2.0\", \"imp\": {\"2000\": [\"$/track/t/late\"],"
                + " \"0\": [\"$/track/t/now\"], \"1000\": [\"$/track/t/soon\"]}"));
        StubSdk.await(() -> sdk.server.hits("/track/t/now") == 1);
        assertEquals("PtgTest/2.0", sdk.server.userAgent("/track/t/now"));
        // The 1000 ms link waits for looper time, which has not advanced yet.
        assertEquals(0, sdk.server.hits("/track/t/soon"));

        // each delay counts from the start, not from the report before it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StubSdk.await(() -> sdk.server.hits("/track/t/soon") == 1);
        // At 1 s the 2000 ms link is still pending; one more second releases it.
        assertEquals(0, sdk.server.hits("/track/t/late"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StubSdk.await(() -> sdk.server.hits("/track/t/late") == 1);
    }

    @Test
    public void eachReportTakesOnlyItsOwnLinks() {
        AdTrackTimer.TrackInfo refused = new AdTrackTimer.TrackInfo();
        refused.urls = List.of(sdk.server.url() + "/track/t/refused");
        // The predicate returns false, so the timer's one link is never requested, as the final
        // assertion checks.
        new AdTrackTimer(timer -> false).start(List.of(refused));
        shadowOf(Looper.getMainLooper()).idle();

        AdObject none = ad("\"title\": \"no links\"");
        // An ad with none of the link fields must get through all four calls without a request.
        PtgTrackManager.doImp(none);
        PtgTrackManager.doVideoImp(none);
        PtgTrackManager.doClk(none);
        PtgTrackManager.doDpClk(none);

        AdObject all = ad("\"imp\": {\"0\": [\"$/track/t/imp\"]}, \"video_imp\": {\"0\": [\"$/track/t/video\"]},"
                + " \"clk\": [\"$/track/t/clk\"], \"dp_clk\": [\"$/track/t/dpclk\"]");
        // doImp is left out, so the imp link must stay at zero.
        PtgTrackManager.doVideoImp(all);
        PtgTrackManager.doClk(all);
        PtgTrackManager.doDpClk(all);
        StubSdk.await(() -> sdk.server.hits("/track/t/video") + sdk.server.hits("/track/t/clk") + sdk.server.hits("/track/t/dpclk") == 3);
        assertEquals(List.of(1, 1, 1, 0, 0), List.of(sdk.server.hits("/track/t/video"), sdk.server.hits("/track/t/clk"),
                sdk.server.hits("/track/t/dpclk"), sdk.server.hits("/track/t/imp"), sdk.server.hits("/track/t/refused")));
    }

    private AdObject ad(String fields) {
        // Wraps the fields in a one-ad response and replaces each $ with the server URL.
        return AdSourceParser.parse(("{\"ad\": [{" + fields + "}]}").replace("$", sdk.server.url())).adObject;
    }
}
