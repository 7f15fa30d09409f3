/*
 * Tests AdSourceSelector with sources that answer inside load, and BaseAdPool's handling of puts
 * made before its loader has run. With STRATEGY_FIRST the caller gets the first success and later
 * successes stay in the pool. When every source fails, the caller gets the last source's error, or
 * 10000 when that error is null. With STRATEGY_ALL every source is loaded and the pool keeps all
 * results, so a later call whose sources all fail is still served from the pool; no ad at all, or
 * an unknown strategy number, gives 50008.
 */
package com.torvalia.ptgapi.source;

import static com.torvalia.ptgapi.source.AdSourceSelector.STRATEGY_ALL;
import static com.torvalia.ptgapi.source.AdSourceSelector.STRATEGY_FIRST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvalia.adsdk.lib.core.AdSourceParser;
import com.torvalia.adsdk.lib.core.model.AdErrorImpl;
import com.torvalia.adsdk.lib.model.AdError;
import com.torvalia.adsdk.lib.model.AdObject;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.model.Callback;
import com.torvalia.ptgapi.StubSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdSourceSelectorTest {
    /**
     * Two ads parsed from the same empty JSON; the assertions follow them by which source returned
     * them.
     */
    private final AdObject first = AdSourceParser.parse("{}").adObject;
    private final AdObject second = AdSourceParser.parse("{}").adObject;
    private final AdError lost = new AdErrorImpl(1, "lost");
    private final AdError down = new AdErrorImpl(2, "down");

    @Test
    public void firstStrategyPopsTheFirstSuccess() {
        BaseAdPool pool = pool();
        // Worked case: the first source fails, the second answers first and the third answers
        // second, so the caller gets first and second waits in the pool.
        assertEquals(List.of(first), load(STRATEGY_FIRST, pool, source(null, lost), source(first, null), source(second, null)));
        assertEquals(List.of(second), pool.all());

        assertEquals(List.of(down), load(STRATEGY_FIRST, pool(), source(null, lost), source(null, down)));
        // The last source fails with a null error, so the selector reports code 10000 rather than
        // the earlier lost.
        assertEquals(10000, code(load(STRATEGY_FIRST, pool(), source(null, lost), source(null, null))));
    }

    @Test
    public void allStrategyWaitsForEverySource() {
        BaseAdPool pool = pool();
        assertEquals(List.of(first), load(STRATEGY_ALL, pool, source(first, null), source(second, null)));
        assertEquals(List.of(first, second), pool.all());
        // Same pool as above: the only source fails, yet first is still served from what the pool
        // holds.
        assertEquals(List.of(first), load(STRATEGY_ALL, pool, source(null, lost)));

        assertEquals(50008, code(load(STRATEGY_ALL, pool(), source(null, null), source(null, null))));
        // Strategy 7 matches neither constant, so even a succeeding source ends in 50008.
        assertEquals(50008, code(load(7, pool(), source(first, null))));
    }

    @Test
    public void earlyPutsMergeAfterTheLoadedAds() {
        // a first load before the pool's loader ran still gets its ad
        assertEquals(List.of(first), load(STRATEGY_FIRST, new BaseAdPool(), source(first, null)));

        BaseAdPool pool = new BaseAdPool();
        List<List<AdObject>> notices = new CopyOnWriteArrayList<>();
        pool.addSourceChangedListener(notices::add);
        pool.put(second);
        // A put before init does not show yet; the pool stays empty.
        assertTrue(pool.isEmpty());

        // The loader's ads come first and the early put follows them, all in a single change
        // notice.
        pool.init(() -> List.of(first));
        // The notice may come after init returns, so the test waits for it.
        StubSdk.await(() -> !notices.isEmpty());
        assertEquals(List.of(List.of(first, second)), notices);
        assertEquals(List.of(first, second), pool.all());
    }

    private static BaseAdPool pool() {
        BaseAdPool pool = new BaseAdPool();
        // A null loader gives a pool that starts empty.
        pool.init(null);
        return pool;
    }

    private static int code(List<Object> results) {
        assertEquals(1, results.size());
        return ((AdError) results.get(0)).getErrorCode();
    }

    private static List<Object> load(int strategy, AdPool pool, AdSource... sources) {
        // A plain list is enough because each source calls back inside load and the list is read
        // right after load returns, so every case expects the selector to answer before load
        // returns.
        List<Object> results = new ArrayList<>();
        new AdSourceSelector(strategy, pool, sources).load(null, new Callback<AdObject>() {
            @Override
            public void onSuccess(AdObject ad) {
                results.add(ad);
            }

            @Override
            public void onError(AdError error) {
                results.add(error);
            }
        });
        return results;
    }

    /**
     * The source succeeds with ad when it is not null and otherwise fails with error, which may be
     * null; load always returns true.
     */
    private static AdSource source(AdObject ad, AdError error) {
        return new AdSource() {
            @Override
            public boolean load(AdSlot adSlot, Callback<AdObject> callback) {
                if (ad != null) {
                    callback.onSuccess(ad);
                } else {
                    callback.onError(error);
                }
                return true;
            }

            @Override
            public String tag() {
                return "test";
            }
        };
    }
}
