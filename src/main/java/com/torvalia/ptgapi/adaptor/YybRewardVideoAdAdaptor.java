/*
 * Adapts a DkTmAdManage manager and an AdSlot to the PtgRewardVideoAd interface: the constructor
 * keeps both references and then calls build, and every interface call is answered within this
 * class without calling the manager.
 */
package com.torvalia.ptgapi.adaptor;

import android.app.Activity;

import com.torvalia.adsdk.lib.constants.PtgAdconstant;
import com.torvalia.adsdk.lib.interf.PtgAppDownloadListener;
import com.torvalia.adsdk.lib.interf.PtgRewardVideoAd;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.tencent.tmsecure.dksdk.ad.DkTmAdManage;

import java.util.Map;

public class YybRewardVideoAdAdaptor implements PtgRewardVideoAd {

    static final String TAG = "PtgRewardVideoAdAdaptor";
    DkTmAdManage dkTmAdManage;
    AdSlot adSlot;


    /**
     * Both fields are assigned before build runs, so build can read them; neither argument is
     * checked for null.
     */
    public YybRewardVideoAdAdaptor(DkTmAdManage dkTmAdManage, AdSlot adSlot) {
        this.dkTmAdManage = dkTmAdManage;
        this.adSlot = adSlot;
        build();
    }

    private void build() {

    }


    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener rewardAdInteractionListener) {
    }

    @Override
    public void setDownloadListener(PtgAppDownloadListener downloadListener) {
    }

    @Override
    public int getInteractionType() {
        // Reports 0 for every instance, whatever the slot holds.
        return 0;
    }

    @Override
    public void showRewardVideoAd(Activity activity) {

    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        // Callers get null here rather than an empty map, so they must check before reading
        // entries.
        return null;
    }

    @Override
    public void showRewardVideoAd(Activity activity, PtgAdconstant.RitScenes ritScenes, String scene) {

    }

    @Override
    public void setShowDownLoadBar(boolean showDownLoadBar) {

    }

    @Override
    public int getRewardVideoAdType() {
        // Like getInteractionType, this reports 0 for every instance.
        return 0;
    }
}
