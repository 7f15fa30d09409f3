/* Stand-in for the host ad SDK (com.torvalia.adsdk.lib), which is not in this repo: see README. */
package com.torvalia.adsdk.lib.tracking;

import com.torvalia.adsdk.lib.model.AdObject;
import com.torvalia.ptgapi.tracking.PtgTrackManager;

public class TrackingManager {
    private static final TrackingManager INSTANCE = new TrackingManager();

    public static TrackingManager get() {
        return INSTANCE;
    }

    public void doTrackImp(AdObject adObject) {
        PtgTrackManager.doImp(adObject);
    }
}
