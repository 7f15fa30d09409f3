package com.torvalia.ptgapi.tracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torvalia.adsdk.lib.core.AdSourceParser;
import com.torvalia.adsdk.lib.model.AdObject;
import com.torvalia.ptgapi.StubSdk;
import com.torvalia.stub.StubPtgAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PtgTrackManagerTest {
    private StubPtgAdServer server;

    @Before
    public void setUp() throws Exception {
        server = StubSdk.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void impReportsKeyZeroAtOnceWithTheUaAndDelayedKeysInOrder() {
        PtgTrackManager.doImp(ad("\"ua\": \"PtgTest/2.0\", \"imp\": {\"2000\": [\"$/track/t/late\"],"
                + " \"0\": [\"$/track/t/now\"], \"1000\": [\"$/track/t/soon\"]}"));
        StubSdk.await(() -> server.hits("/track/t/now") == 1);
        assertEquals("PtgTest/2.0", server.userAgent("/track/t/now"));
        assertEquals(0, server.hits("/track/t/soon"));

        // each delay counts from the report before it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StubSdk.await(() -> server.hits("/track/t/soon") == 1);
        assertEquals(0, server.hits("/track/t/late"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StubSdk.await(() -> server.hits("/track/t/late") == 1);
    }

    @Test
    public void eachReportTakesOnlyItsOwnLinks() {
        AdTrackTimer.TrackInfo refused = new AdTrackTimer.TrackInfo();
        refused.urls = List.of(server.url() + "/track/t/refused");
        new AdTrackTimer(timer -> false).start(List.of(refused));
        shadowOf(Looper.getMainLooper()).idle();

        AdObject none = ad("\"title\": \"no links\"");
        PtgTrackManager.doImp(none);
        PtgTrackManager.doVideoImp(none);
        PtgTrackManager.doClk(none);
        PtgTrackManager.doDpClk(none);

        AdObject all = ad("\"imp\": {\"0\": [\"$/track/t/imp\"]}, \"video_imp\": {\"0\": [\"$/track/t/video\"]},"
                + " \"clk\": [\"$/track/t/clk\"], \"dp_clk\": [\"$/track/t/dpclk\"]");
        PtgTrackManager.doVideoImp(all);
        PtgTrackManager.doClk(all);
        PtgTrackManager.doDpClk(all);
        StubSdk.await(() -> server.hits("/track/t/video") + server.hits("/track/t/clk") + server.hits("/track/t/dpclk") == 3);
        assertEquals(List.of(1, 1, 1, 0, 0), List.of(server.hits("/track/t/video"), server.hits("/track/t/clk"),
                server.hits("/track/t/dpclk"), server.hits("/track/t/imp"), server.hits("/track/t/refused")));
    }

    private AdObject ad(String fields) {
        return AdSourceParser.parse(("{\"ad\": [{" + fields + "}]}").replace("$", server.url())).adObject;
    }
}
