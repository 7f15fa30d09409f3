/*
 * Tests BatchDownloadImageTask's callbacks. callback receives a map of the URLs that gave a
 * bitmap, and detailCallback a map keyed by every URL, failed ones included. With setFastFail one
 * failure empties the detail map, and a serial download with a byte limit stops once it is
 * reached. A null URL or no URLs gives an empty map before execute returns.
 */
package com.torvalia.ptgapi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.torvalia.ptgapi.StubSdk;
import com.torvalia.stub.StubPtgAdServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BatchDownloadImageTaskTest {
    @Rule
    public final StubSdk sdk = new StubSdk();
    /**
     * Callbacks may come from download threads, hence copy-on-write lists.
     */
    private final List<Map<String, ?>> bitmaps = new CopyOnWriteArrayList<>();
    private final List<Map<String, ?>> details = new CopyOnWriteArrayList<>();

    @Test
    public void concurrentTasksCallBackOnce() {
        // missing.png is unknown to the server, which answers 404.
        task().callback(bitmaps::add).detailCallback(details::add).execute(url("ad.png"), url("missing.png"));
        StubSdk.await(() -> !details.isEmpty());
        assertEquals(Set.of(url("ad.png"), url("missing.png")), details.get(0).keySet());
        assertEquals(Set.of(url("ad.png")), bitmaps.get(0).keySet());
        assertNotNull(bitmaps.get(0).get(url("ad.png")));

        details.clear();
        // The query makes a new URL while the server path stays /img/ad.png.
        task().setFastFail().detailCallback(details::add).execute(url("ad.png?n=1"), url("missing.png"));
        StubSdk.await(() -> !details.isEmpty());
        assertEquals(List.of(Map.of()), details);

        task().callback(bitmaps::add).execute((String) null);
        // The null URL gives an empty map at once, as the second entry.
        assertEquals(Map.of(), bitmaps.get(1));
    }

    @Test
    public void serialTasksStopOnceTheByteLimitIsReached() throws Exception {
        long png = StubPtgAdServer.class.getResourceAsStream("/ptgserver/ad.png").readAllBytes().length;
        // The limit is two images' bytes, so after two downloads the third URL is skipped and only
        // two requests reach the server.
        task().setSerialDownload(2 * png).detailCallback(details::add)
                .execute(url("ad.png?n=1"), url("ad.png?n=2"), url("ad.png?n=3"));
        StubSdk.await(() -> !details.isEmpty());
        assertEquals(2, sdk.server.hits("/img/ad.png"));
        assertNull(details.get(0).get(url("ad.png?n=3")));

        task().setSerialDownload().callback(bitmaps::add).execute();
        // With no URLs the callback gets an empty map before execute returns.
        assertEquals(List.of(Map.of()), bitmaps);
    }

    private BatchDownloadImageTask task() {
        return new BatchDownloadImageTask(RuntimeEnvironment.getApplication());
    }

    private String url(String path) {
        return sdk.server.url() + "/img/" + path;
    }
}
