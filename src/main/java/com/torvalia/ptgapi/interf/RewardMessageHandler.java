/*
 * Hands reward-video events to listeners from one shared, process-wide instance. Callers register
 * a reward listener and a DkTmAdManage and set the current StyleAdEntity; the event methods then
 * loop over the registered objects. Video, skip, close and bar-click events reach only the reward
 * listener, while click, activation, install and download events reach only the DkTmAdManage,
 * together with the entity. onAdShow reaches both. Each register method replaces the earlier
 * registration instead of adding to it.
 */
package com.torvalia.ptgapi.interf;

import com.torvalia.adsdk.lib.interf.PtgAppDownloadListener;
import com.torvalia.adsdk.lib.interf.PtgRewardVideoAd;
import com.torvalia.adsdk.lib.utils.Logger;
import com.tencent.tmsecure.dksdk.ad.DkTmAdManage;
import com.tmsdk.module.ad.StyleAdEntity;

import java.util.ArrayList;
import java.util.List;

public class  RewardMessageHandler {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile RewardMessageHandler ourInstance ;

    public StyleAdEntity getAdEntity() {
        return adEntity;
    }

    public void setAdEntity(StyleAdEntity adEntity) {
        this.adEntity = adEntity;
    }

    /**
     * Every DkTmAdManage call receives this entity. While it is null, those calls are skipped, but
     * reward listeners are still notified.
     */
    StyleAdEntity adEntity;

    public static RewardMessageHandler getInstance() {
         // The outer check avoids the lock once the instance exists. The inner check, made under
         // the lock, stops two threads that both saw null from creating two instances.
         if (ourInstance == null){
             synchronized (RewardMessageHandler.class){
                 if (ourInstance == null){
                     ourInstance = new RewardMessageHandler();
                 }
             }
         }
        return ourInstance;
    }

    private RewardMessageHandler() {

    }
    /**
     * Because each register method clears its list first, each of these lists holds at most one
     * element, the most recent registration.
     */
    List<PtgRewardVideoAd.RewardAdInteractionListener> rewardAdInteractionListeners = new ArrayList<>();
    List<PtgAppDownloadListener> downloadListeners = new ArrayList<>();
    List<DkTmAdManage> dkTmAdManages = new ArrayList<>();
    public void onVideoComplete(){
        for (PtgRewardVideoAd.RewardAdInteractionListener listener : rewardAdInteractionListeners){
            listener.onVideoComplete();
        }
    }

    public void onSkippedVideo(){
        for (PtgRewardVideoAd.RewardAdInteractionListener listener : rewardAdInteractionListeners){
            listener.onSkippedVideo();
        }
    }

    public void onAdClose(){
        for (PtgRewardVideoAd.RewardAdInteractionListener listener : rewardAdInteractionListeners){
            listener.onAdClose();
        }
    }

    public void onAdVideoBarClick(){
        for (PtgRewardVideoAd.RewardAdInteractionListener listener : rewardAdInteractionListeners){
            listener.onAdVideoBarClick();
        }
    }

    public void onAdClick(){
        for (DkTmAdManage dkTmAdManage : dkTmAdManages){
            if (adEntity != null)
                dkTmAdManage.onAdClick(adEntity);
        }
    }

    public void onAdAppActive(){
        for (DkTmAdManage dkTmAdManage : dkTmAdManages){
            if (adEntity != null)
                dkTmAdManage.onAdAppActive(adEntity);
        }
    }

    public void onAdAppInstall(){
        for (DkTmAdManage dkTmAdManage : dkTmAdManages){
            if (adEntity != null) {
                // Logs the entity's video URL at error level before forwarding the install event.
                Logger.e(adEntity.mVideoUrl);
                dkTmAdManage.onAdAppInstall(adEntity);
            }
        }
    }
    public void onAdDownBegin(){
        for (DkTmAdManage dkTmAdManage : dkTmAdManages){
            if (adEntity != null)
            dkTmAdManage.onAdDownBegin(adEntity);
        }
    }

    public void onAdDownSucess(String path){
        for (DkTmAdManage dkTmAdManage : dkTmAdManages){
            if (adEntity != null)
            dkTmAdManage.onAdDownSucess(adEntity,path);
        }
    }

    /**
     * Reward listeners are notified before any DkTmAdManage. The entity null check applies only to
     * the second loop.
     */
    public void onAdShow(){

        for (PtgRewardVideoAd.RewardAdInteractionListener listener : rewardAdInteractionListeners){
            listener.onAdShow();
        }

        for (DkTmAdManage dkTmAdManage : dkTmAdManages){
            if (adEntity != null)
            dkTmAdManage.onAdShow(adEntity);
        }


    }

    /**
     * Clearing first makes a new registration replace the old one, and registering the same
     * instance twice still leaves one entry.
     */
    public void registerDkTmAdManage(DkTmAdManage listener){
        if (dkTmAdManages.size() > 0){
            dkTmAdManages.clear();
        }
        if (!dkTmAdManages.contains(listener)){
            dkTmAdManages.add(listener);
        }
    }

    public void registerRewardInteractionListener(PtgRewardVideoAd.RewardAdInteractionListener listener){
        if (rewardAdInteractionListeners.size() > 0){
            rewardAdInteractionListeners.clear();
        }
        if (!rewardAdInteractionListeners.contains(listener)){
            rewardAdInteractionListeners.add(listener);
        }

    }

    public void registerPtgAppDownloadListener(PtgAppDownloadListener listener){
        if (downloadListeners.size() > 0){
            downloadListeners.clear();
        }
        if (!downloadListeners.contains(listener)){
            downloadListeners.add(listener);
        }
    }

}
