package com.torvalia.ptgapi.utils;

import com.torvalia.adsdk.lib.constants.PtgAdconstant;

/**
 * Maps PTG's ad fields to the host's constants.
 */
public class Transformer {

    private Transformer() {
    }

    /**
     * PTG action 1 opens the landing page or deep link, 0 downloads an app.
     */
    public static int ptgInteractionType(int action) {
        // Only 0 and 1 are known; any other action maps to unknown rather than failing.
        switch (action) {
            case 1:
                return PtgAdconstant.INTERACTION_TYPE_LANDING_PAGE;
            case 0:
                return PtgAdconstant.INTERACTION_TYPE_DOWNLOAD;
            default:
                return PtgAdconstant.INTERACTION_TYPE_UNKNOWN;
        }
    }

    /**
     * PTG style 1 is a large image, 2 a small one, 3 a group of images and 4 a video.
     */
    public static int ptgImageMode(int style) {
        // Styles outside 1 to 4, including 0 and negatives, map to unknown.
        switch (style) {
            case 1:
                return PtgAdconstant.IMAGE_MODE_LARGE_IMG;
            case 2:
                return PtgAdconstant.IMAGE_MODE_SMALL_IMG;
            case 3:
                return PtgAdconstant.IMAGE_MODE_GROUP_IMG;
            case 4:
                return PtgAdconstant.IMAGE_MODE_VIDEO;
            default:
                return PtgAdconstant.IMAGE_MODE_UNKNOWN;
        }
    }
}
