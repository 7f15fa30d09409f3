package com.torvalia.ptgapi.delegate;

import android.view.View;

import com.torvalia.adsdk.lib.interf.PtgNativeAd;
import com.torvalia.adsdk.lib.model.AdObject;

/**
 * Passes a feed ad's events on to the caller's listener, when one is set.
 */
public class PtgNativeAdListenerDelegate implements PtgNativeAd.AdInteractionListener {
    private final PtgNativeAd.AdInteractionListener listener;

    public PtgNativeAdListenerDelegate(AdObject adObject, PtgNativeAd.AdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdClicked(View view, PtgNativeAd ad) {
        if (listener != null) {
            listener.onAdClicked(view, ad);
        }
    }

    @Override
    public void onAdShow(PtgNativeAd ad) {
        if (listener != null) {
            listener.onAdShow(ad);
        }
    }
}
