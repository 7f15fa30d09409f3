/* Stand-in for the host ad SDK (com.torvalia.adsdk.lib), which is not in this repo: see README. */
package com.torvalia.adsdk.lib.interf;

import android.view.View;

import com.torvalia.adsdk.lib.model.Consumer;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;

public interface PtgSplashAd {
    String getAdId();

    AdFilterAdapter getAdFilterAdapter();

    int getInteractionType();

    Consumer getConsumer();

    void destroy();

    void load();

    void preload();

    void setDownloadListener(PtgAppDownloadListener downloadListener);

    void setSplashInteractionListener(AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int interactionType);

        void onAdSkip();

        void onAdTimeOver();
    }
}
