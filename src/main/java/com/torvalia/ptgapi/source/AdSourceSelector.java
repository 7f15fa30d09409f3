/*
 * Fans one ad request out to every wrapped AdSource and merges their replies into one callback
 * through an AdPool. load builds a strategy callback sized to the number of sources and hands the
 * same instance to each source; each reply stores any ad in the pool and counts down. The first
 * strategy answers on the earliest success with the pool's head taken by pop, while the all
 * strategy waits for every source and then reports the pool's head by peek, or an error when the
 * pool is empty.
 */
package com.torvalia.ptgapi.source;

import com.torvalia.adsdk.lib.core.model.AdErrorImpl;
import com.torvalia.adsdk.lib.model.AdError;
import com.torvalia.adsdk.lib.model.AdObject;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.model.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AdSourceSelector implements AdSource {

    public static final int STRATEGY_ALL = 0;//全部缓存返回
    public static final int STRATEGY_FIRST = 1;//只返回第一条

    private List<AdSource> sources = new ArrayList<>();
    private String tag = "unknown";
    /**
     * load handles only STRATEGY_ALL and STRATEGY_FIRST; any other value makes load report error
     * 50008 without asking any source.
     */
    private int strategy = STRATEGY_FIRST;//缓存策略：全部存储 | 首条存储
    private AdPool pool;

    public AdSourceSelector(AdPool pool, AdSource... sources) {
        this(STRATEGY_FIRST, pool, sources);
    }

    /**
     * A null pool is replaced by a new BaseAdPool initialized with a null loader, which is marked
     * ready at once so puts go straight into its list. A null sources array leaves the list empty.
     */
    public AdSourceSelector(int strategy, AdPool pool, AdSource... sources) {
        this.strategy = strategy;
        this.pool = pool;
        if (pool == null) {//没有缓存池使用默认缓存池
            this.pool = new BaseAdPool();
            this.pool.init(null);
        }
        if (sources != null) {
            for (AdSource source : sources) {
                this.sources.add(source);
            }
        }
    }

    @Override
    public String tag() {
        return tag;
    }

    @Override
    public boolean load(AdSlot adSlot, Callback<AdObject> callback) {
        Callback<AdObject> cb = null;
        if (strategy == STRATEGY_ALL) {//全部缓存
            cb = new AllStrategyCallback(pool, sources.size(), callback);
        } else if (strategy == STRATEGY_FIRST) {//优先使用首个
            cb = new FirstStrategyCallback(this.pool, sources.size(), callback);
        } else {
            if (callback != null) {
                callback.onError(new AdErrorImpl(50008, "AdSource 必须配置 Source strategy 信息"));
            }
        }
        if (cb != null) {
            for (AdSource source :
                    sources) {
                source.load(adSlot, cb);
            }
        }
        return true;
    }

    /**
     * Tells the caller once, on the earliest success; hasSuccess guards both paths, so later
     * successes only add ads to the pool. Example with three sources: error, error, success takes
     * the counter from 3 to 0 and the success notifies; three errors notify on the third, passing
     * that last error, or noADError if it was null.
     */
    private class FirstStrategyCallback implements Callback<AdObject> {

        private final AdPool pool;
        private AtomicInteger counter;
        private AtomicBoolean hasSuccess = new AtomicBoolean();
        private Callback<AdObject> delegateCb;

        public FirstStrategyCallback(AdPool pool, int counter, Callback<AdObject> delegateCb) {
            this.pool = pool;
            this.counter = new AtomicInteger(counter);
            this.delegateCb = delegateCb;
        }

        public void onCompleted(AdPool pool, AdError error) {
            if (error == null) {
                if (delegateCb != null) {
                    // pop removes the pool's head, which may be an ad cached earlier rather than
                    // the one just put.
                    delegateCb.onSuccess(pool.pop());
                }
            } else {
                if (delegateCb != null) {
                    delegateCb.onError(error);
                }
            }
        }

        @Override
        public void onSuccess(AdObject adObject) {
            // Successes count down too, so a later error sees the true number of sources still
            // outstanding.
            counter.decrementAndGet();
            if (adObject != null) {
                pool.put(adObject);
            }
            if (hasSuccess.compareAndSet(false, true)) {
                onCompleted(pool, null);
            }
        }

        @Override
        public void onError(AdError adError) {
            int count = counter.decrementAndGet();
            if (count == 0) {
                if (hasSuccess.compareAndSet(false, true)) {
                    onCompleted(pool, adError == null ? AdErrorImpl.noADError() : adError);
                }
            }
        }
    }

    /**
     * Waits for every source under this object's lock, then reports once. Example with two
     * sources: a success with an ad and an error move the counter from 2 to 0; the pool is not
     * empty, so the caller gets onSuccess.
     */
    private class AllStrategyCallback implements Callback<AdObject> {
        private final AdPool pool;
        private volatile int counter = 0;
        private final List<AdError> adErrors = new ArrayList<>();
        private Callback<AdObject> delegateCb;

        public AllStrategyCallback(AdPool pool, int counter, Callback<AdObject> delegateCb) {
            this.pool = pool;
            this.counter = counter;
            this.delegateCb = delegateCb;
        }

        @Override
        public synchronized void onSuccess(AdObject adObject) {
            // Synchronized with onError, so sources that call back on different threads at once
            // each count once and the caller is told once.
            counter--;
            if (adObject != null) {
                pool.put(adObject);
            }
            checkAndNotifyCompleted();
        }

        @Override
        public synchronized void onError(AdError adError) {
            counter--;
            if (adError != null) {
                adErrors.add(adError);
            }
            checkAndNotifyCompleted();
        }

        public void onCompleted(AdPool pool, AdError error) {
            if (error == null) {
                if (delegateCb != null) {
                    // peek leaves the ad in the pool, unlike the first strategy's pop.
                    delegateCb.onSuccess(pool.peek());
                }
            } else {
                if (delegateCb != null) {
                    delegateCb.onError(error);
                }
            }
        }

        private void checkAndNotifyCompleted() {
            if (counter == 0) {
                AdError adError = null;
                if (pool.isEmpty()) {
                    // The caller sees an error only when no ad is pooled: the first one recorded,
                    // or a generic 50008 when no source passed a non-null error.
                    adError = adErrors.isEmpty() ? new AdErrorImpl(50008, "No Ad") : adErrors.get(0);
                }
                onCompleted(pool, adError);
            }
        }
    }
}
