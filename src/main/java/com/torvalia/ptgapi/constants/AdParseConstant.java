package com.torvalia.ptgapi.constants;

/**
 * The express styles that PtgNativeExpressAdWrapper can render.
 */
public class AdParseConstant {
    public static final int AD_BANNER = 1;

    private AdParseConstant() {
    }
}
