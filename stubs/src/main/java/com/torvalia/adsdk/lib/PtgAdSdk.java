/* Stand-in for the host ad SDK (com.torvalia.adsdk.lib), which is not in this repo: see README. */
package com.torvalia.adsdk.lib;

import android.content.Context;

public class PtgAdSdk {
    private static Context sContext;
    private static PtgAdConfig sConfig;

    public static void init(Context context, PtgAdConfig config) {
        sContext = context.getApplicationContext();
        sConfig = config;
    }

    public static Context getContext() {
        return sContext;
    }

    public static PtgAdConfig getConfig() {
        return sConfig;
    }
}
