package com.torvalia.ptgapi.delegate;

import android.view.View;

import com.torvalia.adsdk.lib.interf.PtgNativeExpressAd;
import com.torvalia.adsdk.lib.model.AdObject;

/**
 * Passes an express ad's events on to the caller's listener, when one is set; onAdDismiss only
 * when that listener is an AdInteractionListener.
 */
public class PtgNativeExpressAdListenerDelegate implements PtgNativeExpressAd.AdInteractionListener {
    private final PtgNativeExpressAd.ExpressAdInteractionListener listener;

    public PtgNativeExpressAdListenerDelegate(AdObject adObject, PtgNativeExpressAd.ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdDismiss() {
        if (listener instanceof PtgNativeExpressAd.AdInteractionListener) {
            ((PtgNativeExpressAd.AdInteractionListener) listener).onAdDismiss();
        }
    }

    @Override
    public void onAdClicked(View view, int type) {
        if (listener != null) {
            listener.onAdClicked(view, type);
        }
    }

    @Override
    public void onAdShow(View view, int type) {
        if (listener != null) {
            listener.onAdShow(view, type);
        }
    }

    @Override
    public void onRenderFail(View view, String msg, int code) {
        if (listener != null) {
            listener.onRenderFail(view, msg, code);
        }
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
        if (listener != null) {
            listener.onRenderSuccess(view, width, height);
        }
    }
}
