package com.torvalia.ptgapi.filter;

import android.text.TextUtils;

import com.torvalia.adsdk.lib.model.Ad;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;

/**
 * Tells the host's filter which request an ad came from.
 */
public class PtgApiCommonFilterAdapter implements AdFilterAdapter {
    private final Ad ad;

    public PtgApiCommonFilterAdapter(AdSlot adSlot, Ad ad) {
        this.ad = ad;
    }

    /**
     * The request id as the server sent it, or null when there is none.
     */
    @Override
    public AdInfo getAdInfo() {
        if (ad == null || TextUtils.isEmpty(ad.getRequest_id())) {
            return null;
        }
        return new AdInfo(ad.getRequest_id());
    }
}
