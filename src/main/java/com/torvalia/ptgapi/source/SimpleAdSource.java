/*
 * Singleton entry point that builds a fresh AdSourceSelector over a single NetworkAdSource on
 * every load; the overloads fill in defaults, a null pool and STRATEGY_FIRST, or build a slot from
 * a type and id.
 */
package com.torvalia.ptgapi.source;

import com.torvalia.adsdk.lib.model.AdObject;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.model.Callback;

public class SimpleAdSource {

    private static final SimpleAdSource INSTANCE = new SimpleAdSource();

    private SimpleAdSource() {
    }

    static SimpleAdSource get() {
        return INSTANCE;
    }

    public void load(AdSlot adSlot, Callback<AdObject> callback) {
        // A null pool makes the selector create a new default pool for this call alone, so pooled
        // ads are not shared between such calls.
        load(adSlot, null, callback);
    }


    public void load(AdSlot adSlot, AdPool pool, Callback<AdObject> callback) {
        load(adSlot, pool, AdSourceSelector.STRATEGY_FIRST, callback);
    }

    /**
     * @param sourceStrategy 数据源选择策略
     */
    public void load(AdSlot adSlot, AdPool pool, int sourceStrategy, Callback<AdObject> callback) {
        AdSource adSource = new AdSourceSelector(sourceStrategy, pool,
                //Network source
                new NetworkAdSource());

        adSource.load(adSlot, callback);
    }

    public void load(int stype, String slotId, AdPool pool, Callback<AdObject> callback) {
        load(mockAdSlot(stype, slotId), pool, callback);
    }

    public void load(int stype, String slotId, AdPool pool, int sourceStrategy, Callback<AdObject> callback) {
        load(mockAdSlot(stype, slotId), pool, sourceStrategy, callback);
    }


    /**
     * The slot carries only the code id and stype, the two values NetworkAdSource reads.
     */
    private AdSlot mockAdSlot(int stype, String slotId) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId)
                .build();
        adSlot.setStype(stype);
        return adSlot;
    }
}
