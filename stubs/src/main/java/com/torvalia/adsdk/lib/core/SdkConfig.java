/* Stand-in for the host ad SDK (com.torvalia.adsdk.lib), which is not in this repo: see README. */
package com.torvalia.adsdk.lib.core;

public class SdkConfig {
    public static final int AD_SPLASH = 1;
    public static final int AD_FEED = 2;
    public static final int AD_BANNER = 3;
}
