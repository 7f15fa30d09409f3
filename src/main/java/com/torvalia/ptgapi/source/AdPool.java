/*
 * Contract for a pool of AdObject entries with put, pop, peek and all, plus two callback
 * interfaces. InitLoader supplies a starting list, and SourceChangedListener receives a list of
 * objects.
 */
package com.torvalia.ptgapi.source;

import com.torvalia.adsdk.lib.model.AdObject;

import java.util.List;

public interface AdPool {

    void init(AdPool.InitLoader initLoader);

    void addSourceChangedListener(AdPool.SourceChangedListener listener);

    void removeSourceChangedListener(AdPool.SourceChangedListener listener);

    void put(AdObject object);

    AdObject pop();

    AdObject peek();

    List<AdObject> all();

    boolean isEmpty();


    /**
     * 广告资源池初始化
     */
    interface InitLoader {

        List<AdObject> onInit();
    }


    interface SourceChangedListener {
        void onSourceChanged(List<AdObject> objects);
    }
}
