/* Stand-in for the host ad SDK (com.torvalia.adsdk.lib), which is not in this repo: see README. */
package com.torvalia.adsdk.lib.interf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.torvalia.adsdk.lib.model.Consumer;
import com.torvalia.adsdk.lib.model.PtgFilterWord;
import com.torvalia.adsdk.lib.model.PtgImage;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;

import java.util.List;
import java.util.Map;

public interface PtgNativeAd {
    String getTitle();

    String getDescription();

    String getButtonText();

    int getAppScore();

    int getAppCommentNum();

    int getAppSize();

    Consumer getConsumer();

    PtgImage getIcon();

    List<PtgImage> getImageList();

    String getAdId();

    AdFilterAdapter getAdFilterAdapter();

    int getInteractionType();

    int getImageMode();

    List<PtgFilterWord> getFilterWords();

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, AdInteractionListener listener);

    PtgDownloadStatusController getDownloadStatusController();

    void setDownloadListener(PtgAppDownloadListener listener);

    void setActivityForDownloadApp(Activity activity);

    View getAdView();

    String getSource();

    void destroy();

    Map<String, Object> getMediaExtraInfo();

    interface AdInteractionListener {
        void onAdClicked(View view, PtgNativeAd ad);

        void onAdShow(PtgNativeAd ad);
    }
}
