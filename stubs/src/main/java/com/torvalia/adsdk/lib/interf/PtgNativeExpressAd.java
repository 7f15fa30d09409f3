/* Stand-in for the host ad SDK (com.torvalia.adsdk.lib), which is not in this repo: see README. */
package com.torvalia.adsdk.lib.interf;

import android.app.Activity;
import android.view.View;

import com.torvalia.adsdk.lib.component.PtgDislikeDialogAbstract;
import com.torvalia.adsdk.lib.model.Consumer;
import com.torvalia.adsdk.lib.model.PtgFilterWord;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;

import java.util.List;
import java.util.Map;

public interface PtgNativeExpressAd {
    int getImageMode();

    List<PtgFilterWord> getFilterWords();

    void showInteractionExpressAd(Activity activity);

    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    void setExpressInteractionListener(AdInteractionListener listener);

    void setSlideIntervalTime(int slideIntervalTime);

    void setDownloadListener(PtgAppDownloadListener downloadListener);

    void setDislikeCallback(Activity activity, PtgAdDislike.DislikeInteractionCallback callback);

    View getExpressAdView();

    void render();

    void destroy();

    void setVideoAdListener(ExpressVideoAdListener videoAdListener);

    int getInteractionType();

    Consumer getConsumer();

    void setDislikeDialog(PtgDislikeDialogAbstract dislikeDialog);

    void setCanInterruptVideoPlay(boolean canInterruptVideoPlay);

    Map<String, Object> getMediaExtraInfo();

    String getAdId();

    AdFilterAdapter getAdFilterAdapter();

    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    interface ExpressVideoAdListener {
    }
}
