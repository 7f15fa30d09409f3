/*
 * Holds ads in a list guarded by its own lock and tells listeners after changes. Until init has
 * finished, put parks ads in initPool; init with a loader runs it on an IO thread and then moves
 * the loaded ads, followed by the parked ones, into the pool. With a null loader the pool is ready
 * at once. Listeners receive a snapshot of the pool and are called on whichever thread made the
 * change.
 */
package com.torvalia.ptgapi.source;

import com.torvalia.adsdk.lib.model.AdObject;
import com.torvalia.adsdk.lib.utils.Logger;
import com.torvalia.adsdk.lib.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BaseAdPool implements AdPool {

    private final List<AdObject> initPool = new ArrayList<>();
    private final List<AdObject> pool = new ArrayList<>();
    private final List<SourceChangedListener> listeners = new ArrayList<>();
    private final AtomicBoolean initialized = new AtomicBoolean();
    /**
     * Set once and never cleared, so any init call after the first returns at once.
     */
    private volatile boolean initializing = false;

    @Override
    public void init(InitLoader loader) {
        if (initializing) {//正在初始化中
            return;
        }
        if (initialized.get()) {//已经初始化完成
            return;
        }
        initializing = true;
        if (loader != null) {
            ThreadUtils.runIO(new Runnable() {
                @Override
                public void run() {
                    List<AdObject> local = null;
                    try {
                        local = loader.onInit();
                    } catch (Exception e) {
                        Logger.e(e.getMessage());
                    }

                    boolean sourceChanged = false;
                    // The compareAndSet lets only one merge run; the loader's list goes in first,
                    // then ads parked by put while it ran, in the order they arrived.
                    if (initialized.compareAndSet(false, true)) {
                        //将初始化数据加入pool
                        synchronized (pool) {
                            if (local != null) {
                                pool.addAll(local);
                            }
                        }
                        //初始化期间，有其他数据加入时，将其加入缓存池
                        synchronized (initPool) {
                            if (!initPool.isEmpty()) {
                                synchronized (pool) {
                                    pool.addAll(initPool);
                                }
                                sourceChanged = true;
                            }
                            // Cleared while its lock is held, so a put racing the merge either
                            // lands here beforehand or sees initialized set and goes straight to
                            // pool.
                            initPool.clear();
                        }
                    }
                    // Listeners hear of the merge only when parked ads were added; the loader's
                    // ads alone trigger no notification.
                    if (sourceChanged) {
                        notifySourceChanged();
                    }
                }
            });
        } else {
            initialized.compareAndSet(false, true);
        }
    }

    @Override
    public void put(AdObject adObject) {
        if (!initialized.get()) {//未初始化完成，将其缓存
            synchronized (initPool) {
                // Checked again under the lock: once the flag is set, the merge may have run.
                if (!initialized.get()) {
                    if (adObject != null) {
                        initPool.add(adObject);
                    }
                    // Logged even when the ad is null and nothing was stored.
                    Logger.e("AdPool 初始化未完成");
                    return;
                }
            }
        }
        // Null ads are dropped without notifying listeners.
        if (adObject != null) {
            synchronized (pool) {
                pool.add(adObject);
            }
            notifySourceChanged();
        }
    }

    @Override
    public AdObject pop() {
        // Before the loader has run, a waiting put is handed out rather than nothing.
        if (!initialized.get()) {
            synchronized (initPool) {
                if (!initPool.isEmpty()) {
                    return initPool.remove(0);
                }
            }
        }
        AdObject adObject = null;
        boolean sourceChanged = false;
        synchronized (pool) {
            if (!pool.isEmpty()) {
                adObject = pool.remove(0);
                sourceChanged = true;
            }
        }
        if (sourceChanged) {
            notifySourceChanged();
        }
        return adObject;
    }

    @Override
    public AdObject peek() {
        AdObject adObject = null;
        synchronized (pool) {
            if (!pool.isEmpty()) {
                adObject = pool.get(0);
            }
        }
        return adObject;
    }

    @Override
    public List<AdObject> all() {
        List<AdObject> adObjects = new ArrayList<>();
        synchronized (pool) {
            adObjects.addAll(pool);
        }
        return adObjects;
    }

    @Override
    public boolean isEmpty() {
        boolean empty;
        synchronized (pool) {
            empty = pool.isEmpty();
        }
        return empty;
    }

    @Override
    public void addSourceChangedListener(SourceChangedListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeSourceChangedListener(SourceChangedListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Listeners and pool are copied under their own locks one after the other, and callbacks run
     * with no lock held, so a listener can call back into the pool.
     */
    private void notifySourceChanged() {
        List<SourceChangedListener> listeners = new ArrayList<>();
        List<AdObject> adObjects = new ArrayList<>();
        synchronized (this.listeners) {
            listeners.addAll(this.listeners);
        }
        synchronized (pool) {
            adObjects.addAll(pool);
        }
        for (SourceChangedListener listener : listeners) {
            listener.onSourceChanged(adObjects);
        }
    }
}
