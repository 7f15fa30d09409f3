package com.torvalia.ptgapi.delegate;

import com.torvalia.adsdk.lib.interf.PtgRewardVideoAd;

/**
 * Passes a reward video ad's events on to the caller's listener, when one is set.
 */
public class PtgRewardAdListenerDelegate implements PtgRewardVideoAd.RewardAdInteractionListener {
    private final PtgRewardVideoAd.RewardAdInteractionListener listener;

    public PtgRewardAdListenerDelegate(PtgRewardVideoAd.RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdShow() {
        if (listener != null) {
            listener.onAdShow();
        }
    }

    @Override
    public void onAdVideoBarClick() {
        if (listener != null) {
            listener.onAdVideoBarClick();
        }
    }

    @Override
    public void onAdClose() {
        if (listener != null) {
            listener.onAdClose();
        }
    }

    @Override
    public void onVideoComplete() {
        if (listener != null) {
            listener.onVideoComplete();
        }
    }

    @Override
    public void onVideoError() {
        if (listener != null) {
            listener.onVideoError();
        }
    }

    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
        if (listener != null) {
            listener.onRewardVerify(rewardVerify, rewardAmount, rewardName);
        }
    }

    @Override
    public void onSkippedVideo() {
        if (listener != null) {
            listener.onSkippedVideo();
        }
    }
}
