/* Stand-in for the host ad SDK (com.torvalia.adsdk.lib), which is not in this repo: see README. */
package com.torvalia.adsdk.lib.core;

import com.torvalia.adsdk.lib.dispatcher.DispatchManager;

public class PtgAdSdkInternal {
    private static final PtgAdSdkInternal INSTANCE = new PtgAdSdkInternal();
    private final DispatchManager dispatchManager = new DispatchManager();

    public static PtgAdSdkInternal getInstance() {
        return INSTANCE;
    }

    public DispatchManager getGlobalDispatcherManager() {
        return dispatchManager;
    }
}
