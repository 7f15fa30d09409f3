/* Stand-in for the host ad SDK (com.torvalia.adsdk.lib), which is not in this repo: see README. */
package com.torvalia.adsdk.lib;

/** What the host hands in at init: the PTG app key and the PTG ad server's address. */
public class PtgAdConfig {
    private final String ptgAppKey;
    private final String ptgServerUrl;

    public PtgAdConfig(String ptgAppKey, String ptgServerUrl) {
        this.ptgAppKey = ptgAppKey;
        this.ptgServerUrl = ptgServerUrl;
    }

    public String getPtgAppKey() {
        return ptgAppKey;
    }

    public String getPtgServerUrl() {
        return ptgServerUrl;
    }
}
