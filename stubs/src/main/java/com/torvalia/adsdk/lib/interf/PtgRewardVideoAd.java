/* Stand-in for the host ad SDK (com.torvalia.adsdk.lib), which is not in this repo: see README. */
package com.torvalia.adsdk.lib.interf;

import android.app.Activity;

import com.torvalia.adsdk.lib.constants.PtgAdconstant;
import com.torvalia.adsdk.lib.model.Consumer;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;

import java.util.Map;

public interface PtgRewardVideoAd {
    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void setShowDownLoadBar(boolean show);

    void setDownloadListener(PtgAppDownloadListener downloadListener);

    int getRewardVideoAdType();

    String getAdId();

    AdFilterAdapter getAdFilterAdapter();

    int getInteractionType();

    Consumer getConsumer();

    void destroy();

    void showRewardVideoAd(Activity activity);

    void showRewardVideoAd(Activity activity, PtgAdconstant.RitScenes ritScenes, String scenesGroupId);

    Map<String, Object> getMediaExtraInfo();

    interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
