/*
 * Adapts one Ad and its AdSlot to the PtgBannerAd interface. The constructor stores both and
 * builds a FeedView from the given Context. The interaction type is derived from the ad's action
 * through Transformer, and the consumer is reported as PTG.
 */
package com.torvalia.ptgapi.manager;

import android.content.Context;
import android.view.View;

import com.torvalia.adsdk.lib.interf.PtgAppDownloadListener;
import com.torvalia.adsdk.lib.interf.PtgBannerAd;
import com.torvalia.adsdk.lib.model.Ad;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.model.Consumer;
import com.torvalia.ptgapi.component.feed.FeedView;
import com.torvalia.ptgapi.utils.Transformer;

import java.util.Map;

public class BannerAdManager implements PtgBannerAd{
    private Ad ad;
    private AdSlot adSlot;
    private FeedView feedView;

    /**
     * The ad must be non-null, because getInteractionType reads its action without a check.
     */
    public BannerAdManager(Ad ad, AdSlot adSlot, Context context) {
        this.ad = ad;
        this.adSlot = adSlot;
        init(context);
    }

    private void init(Context context) {
        feedView = new FeedView(context);
    }

    @Override
    public View getBannerView() {
        return null;
    }

    @Override
    public void setBannerInteractionListener(AdInteractionListener listener) {

    }

    @Override
    public void setDownloadListener(PtgAppDownloadListener downloadListener) {

    }

    @Override
    public int getInteractionType() {
        // Reads the action on every call rather than caching it, so the result always reflects the
        // Ad held here.
        return Transformer.ptgInteractionType(ad.getAction());
    }

    @Override
    public void setSlideIntervalTime(int intervalTime) {

    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return null;
    }

    @Override
    public Consumer getConsumer() {
        // Fixed value that does not depend on the ad or the slot.
        return Consumer.PTG;
    }

    @Override
    public void destroy() {

    }
}
