/*
 * Requests feed ads through PtgAdProxy and turns each returned Ad into an anonymous PtgFeedAd that
 * reads its text, images and codes from that Ad. Only the first wrapped ad reaches the caller's
 * listener; an empty result becomes error 10000. When the caller calls registerViewForInteraction,
 * click handlers report the click and start a deep-link or download check chosen by the ad's
 * action code. A TrackingView added to the container reports shows and records the impression once
 * per ad. The download listener is a field of the loader, shared by every ad it builds.
 */
package com.torvalia.ptgapi.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.torvalia.adsdk.lib.PtgAdSdk;
import com.torvalia.adsdk.lib.interf.PtgAppDownloadListener;
import com.torvalia.adsdk.lib.interf.PtgDownloadStatusController;
import com.torvalia.adsdk.lib.interf.PtgFeedAd;
import com.torvalia.adsdk.lib.interf.PtgNativeAd;
import com.torvalia.adsdk.lib.model.Ad;
import com.torvalia.adsdk.lib.model.AdError;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdObject;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.model.Callback;
import com.torvalia.adsdk.lib.model.Consumer;
import com.torvalia.adsdk.lib.model.PtgFilterWord;
import com.torvalia.adsdk.lib.model.PtgImage;
import com.torvalia.adsdk.lib.provider.PtgAdNative;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;
import com.torvalia.adsdk.lib.tracking.TrackingManager;
import com.torvalia.adsdk.lib.utils.ThreadUtils;
import com.torvalia.ptgapi.PtgAdProxy;
import com.torvalia.ptgapi.component.TrackingView;
import com.torvalia.ptgapi.delegate.PtgNativeAdListenerDelegate;
import com.torvalia.ptgapi.filter.PtgApiCommonFilterAdapter;
import com.torvalia.ptgapi.utils.DpUtil;
import com.torvalia.ptgapi.utils.Transformer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PtgAutoRenderAdLoader {
    private static final String TAG = "PtgSplashAdManager";
    private static final int AD_TIME_OUT = 3000;
    private String mCodeId = "YOUR_CODE_ID";
    Context context;
    Activity activity;
    /**
     * Shared by every ad this loader wraps: the latest setDownloadListener call on any of them
     * wins, and the value is read only when a download click happens.
     */
    private PtgAppDownloadListener downloadListener;

    public void loadAutoRenderAd(final Context context, final AdSlot adSlot, final PtgAdNative.FeedAdListener ptgFeedAdListener) {
        PtgAdProxy.getFeedAd(context, adSlot, new Callback<AdObject>() {
            @Override
            public void onSuccess(final AdObject object) {

                // Building the wrappers and calling the listener both run inside
                // ThreadUtils.runMain; the error path below is not routed through it.
                ThreadUtils.runMain(()->{

                        List<PtgFeedAd> adList = new ArrayList<>();
                        List<Ad> ads = object.getAd();
                        // Every returned Ad is wrapped, and each wrapper captures its own final
                        // ptgAd.
                        for(int i = 0; i < ads.size(); i ++) {
                            final Ad ptgAd = ads.get(i);
                            PtgFeedAd ad = new PtgFeedAd() {

                                // Inside the nested click and show callbacks, this names those
                                // inner objects, so this field keeps the feed ad that onAdShow
                                // must receive.
                                private PtgFeedAd self = this;

                                @Override
                                public void setVideoAdListener(VideoAdListener listener) {

                                }

                                // Per-ad flag, so the impression is tracked once even if shows are
                                // reported many times or registerViewForInteraction adds another
                                // TrackingView.
                                private boolean hasDoTrackImp = false;

                                @Override
                                public double getVideoDuration() {
                                    return ptgAd.getDuration();
                                }

                                @Override
                                public PtgImage getVideoCoverImage() {
                                    return null;
                                }

                                @Override
                                public Bitmap getAdLogo() {
                                    return null;
                                }

                                @Override
                                public String getTitle() {
                                    return ptgAd.getTitle();
                                }

                                @Override
                                public String getDescription() {
                                    return ptgAd.getDesc();
                                }

                                @Override
                                public String getButtonText() {
                                    return null;
                                }

                                @Override
                                public int getAppScore() {
                                    return 0;
                                }

                                @Override
                                public int getAppCommentNum() {
                                    return 0;
                                }

                                @Override
                                public int getAppSize() {
                                    return 0;
                                }

                                @Override
                                public Consumer getConsumer() {
                                    return Consumer.PTG;
                                }

                                @Override
                                public PtgImage getIcon() {
                                    return null;
                                }

                                @Override
                                public List<PtgImage> getImageList() {

                                    // A new list is built on each call: the main src first, then
                                    // ext_urls in order, all with width and height 0. For example,
                                    // a src plus two extra URLs gives three images, and a null or
                                    // empty extra list gives one.
                                    List<PtgImage> ptgImages = new ArrayList<>();
                                    PtgImage ptgImage = new PtgImage(0,0,ptgAd.getSrc());
                                    ptgImages.add(ptgImage);
                                    List<String> strings = ptgAd.getExt_urls();
                                    if (strings != null && strings.size() > 0){
                                    for (int i = 0; i < strings.size(); i++){
                                        PtgImage img = new PtgImage(0,0,strings.get(i));
                                        ptgImages.add(img);
                                    }
                                    }

                                    return ptgImages;
                                }
                            private String adId;
                            // One adapter per wrapper, built from the slot and the ad; getAdId and
                            // getAdFilterAdapter both use it.
                            private AdFilterAdapter filterAdapter = new PtgApiCommonFilterAdapter(adSlot, ptgAd);
                                @Override
                                public String getAdId() {
                                    // The request id is fetched lazily and cached. It stays empty,
                                    // and is fetched again next time, if adInfo is null or its id
                                    // is empty.
                                    if(TextUtils.isEmpty(adId)){
                                        AdInfo adInfo = filterAdapter.getAdInfo();
                                        if(adInfo != null){
                                            adId = adInfo.getRequestId();
                                        }
                                    }
                                    return adId;
                                }

                                @Override
                                public AdFilterAdapter getAdFilterAdapter() {
                                    return filterAdapter;
                                }

                                @Override
                                public int getInteractionType() {
                                    // Raw action and style codes are mapped to SDK constants by
                                    // Transformer.
                                    return Transformer.ptgInteractionType(ptgAd.getAction()) ;
                                }

                                @Override
                                public int getImageMode() {
                                    return Transformer.ptgImageMode(ptgAd.getStyle());
                                }

                                @Override
                                public List<PtgFilterWord> getFilterWords() {
                                    return null;
                                }

                                @Override
                                public void registerViewForInteraction(@NonNull ViewGroup container, @NonNull List<View> clickViews, PtgNativeAd.AdInteractionListener adListener) {
                                    // The caller's listener is wrapped in a delegate that also
                                    // holds the whole AdObject; the click and show callbacks use
                                    // this wrapper.
                                    PtgNativeAd.AdInteractionListener listener = new PtgNativeAdListenerDelegate(object,adListener);
                                    // The same kind of handler is set on each view, replacing any
                                    // click listener the view already had.
                                    for (int i = 0; i < clickViews.size(); i++) {
                                        View view = clickViews.get(i);
                                        view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Action 1 reports the click, then runs
                                                // DpUtil.checkDp. Action 0 reports the click, then
                                                // runs checkDownload with the loader-wide
                                                // downloadListener. Any other action sends no click
                                                // report, but the listener is still told.
                                                if (ptgAd.getAction() == 1){
                                                    PtgAdProxy.onAdClicked(ptgAd);
                                                    DpUtil.checkDp(ptgAd,adSlot,context);
                                                }else if (ptgAd.getAction() == 0){
                                                    PtgAdProxy.onAdClicked(ptgAd);
                                                    DpUtil.checkDownload(ptgAd,adSlot,context,downloadListener);
                                                }

                                                if (listener != null){
                                                    // null is passed as the second argument.
                                                    listener.onAdClicked(view,null);
                                                }
                                            }
                                        });
                                    }

                                    // With a null container no TrackingView is added, so this call
                                    // yields no show callback and no impression.
                                    if(container != null){
                                        try {

                                            // Built on PtgAdSdk.getContext() instead of the
                                            // container's context.
                                            TrackingView trackingView = new TrackingView(PtgAdSdk.getContext());
                                            trackingView.setShowCallback(new TrackingView.ShowCallback() {
                                                @Override
                                                public void onShowSuccess() {
                                                    if (listener != null){
                                                        // The listener hears every show report; the
                                                        // impression below is tracked only on the first one.
                                                        listener.onAdShow(self);
                                                    }
                                                    if(!hasDoTrackImp){
                                                        hasDoTrackImp = true;

                                                        TrackingManager.get().doTrackImp(object);
                                                    }
                                                }

                                            });
                                            // Any exception while building or adding the view is
                                            // caught and dropped, which leaves the ad without show
                                            // tracking.
                                            container.addView(trackingView);
                                        } catch (Exception e) {
                                        }
                                    }
                                }

                                @Override
                                public PtgDownloadStatusController getDownloadStatusController() {
                                    return null;
                                }

                                @Override
                                public void setDownloadListener(PtgAppDownloadListener listener) {
                                    // Writes the loader's field, so this changes the listener for
                                    // every ad from this loader, not just this one.
                                    downloadListener = listener;
                                }

                                @Override
                                public void setActivityForDownloadApp(@NonNull Activity activity) {

                                }

                                @Override
                                public View getAdView() {
                                    return null;
                                }

                                @Override
                                public String getSource() {
                                    return ptgAd.getSource();
                                }

                                @Override
                                public void destroy() {

                                }

                                @Override
                                public Map<String, Object> getMediaExtraInfo() {
                                    return null;
                                }

                            };

                            adList.add(ad);

                        }

                        // The list is empty only when the response held no ads; the caller then
                        // gets code 10000 and nothing is loaded.
                        if (adList.size() == 0) {
                            ptgFeedAdListener.onError(10000, "没有获取到广告");
                            return;
                        }
                        // All ads were wrapped, but only the first is delivered; the rest are
                        // discarded.
                        ptgFeedAdListener.onFeedAdLoad(adList.get(0));
                });

            }

            @Override
            public void onError(AdError error) {
                // Forwards the error code and message unchanged.
                ptgFeedAdListener.onError(error.getErrorCode(),error.getMessage());
            }
        });

    }


}
