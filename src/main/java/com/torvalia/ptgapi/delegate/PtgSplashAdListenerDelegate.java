package com.torvalia.ptgapi.delegate;

import android.view.View;

import com.torvalia.adsdk.lib.interf.PtgSplashAd;
import com.torvalia.adsdk.lib.model.AdObject;

/**
 * Passes a splash ad's events on to the caller's listener, when one is set.
 */
public class PtgSplashAdListenerDelegate implements PtgSplashAd.AdInteractionListener {
    private final PtgSplashAd.AdInteractionListener listener;

    public PtgSplashAdListenerDelegate(AdObject adObject, PtgSplashAd.AdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdClicked(View view, int type) {
        if (listener != null) {
            listener.onAdClicked(view, type);
        }
    }

    @Override
    public void onAdShow(View view, int interactionType) {
        if (listener != null) {
            listener.onAdShow(view, interactionType);
        }
    }

    @Override
    public void onAdSkip() {
        if (listener != null) {
            listener.onAdSkip();
        }
    }

    @Override
    public void onAdTimeOver() {
        if (listener != null) {
            listener.onAdTimeOver();
        }
    }
}
