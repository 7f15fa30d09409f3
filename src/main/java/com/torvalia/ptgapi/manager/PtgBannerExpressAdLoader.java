/*
 * Requests a banner ad through PtgAdProxy and hands the caller one express ad built from the first
 * returned Ad; an empty result becomes error 10000. The ad is an anonymous PtgNativeExpressAd that
 * passes view, render, download, dislike and interaction-type calls to one
 * PtgNativeExpressAdWrapper. The wrapper gets its slot before the caller sees the ad, and gets the
 * Ad itself only when render is called. Each interaction-listener overload wraps the caller's
 * listener so shows are forwarded and the impression is tracked once, through a flag the two
 * overloads share.
 */
package com.torvalia.ptgapi.manager;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.torvalia.adsdk.lib.component.PtgDislikeDialogAbstract;
import com.torvalia.adsdk.lib.interf.PtgAdDislike;
import com.torvalia.adsdk.lib.interf.PtgAppDownloadListener;
import com.torvalia.adsdk.lib.interf.PtgNativeExpressAd;
import com.torvalia.adsdk.lib.model.Ad;
import com.torvalia.adsdk.lib.model.AdError;
import com.torvalia.adsdk.lib.model.AdObject;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.model.Callback;
import com.torvalia.adsdk.lib.model.Consumer;
import com.torvalia.adsdk.lib.model.PtgFilterWord;
import com.torvalia.adsdk.lib.provider.PtgAdNative;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;
import com.torvalia.adsdk.lib.tracking.TrackingManager;
import com.torvalia.adsdk.lib.utils.ThreadUtils;
import com.torvalia.ptgapi.PtgAdProxy;
import com.torvalia.ptgapi.constants.AdParseConstant;
import com.torvalia.ptgapi.delegate.PtgNativeExpressAdListenerDelegate;
import com.torvalia.ptgapi.filter.PtgApiCommonFilterAdapter;

import java.util.List;
import java.util.Map;

public class PtgBannerExpressAdLoader {
    public void loadBannerExpressAd(final Context context, AdSlot adSlot, final PtgAdNative.NativeExpressAdListener expressAdListener) {
        PtgAdProxy.getBannerAd(context, adSlot, new Callback<AdObject>() {
            @Override
            public void onSuccess(final AdObject object) {
                ThreadUtils.runMain(new Runnable() {
                    @Override
                    public void run() {

                        List<Ad> ads = object.getAd();
                        // An empty response gets error code 10000, and no ad is built.
                        if (ads.size() == 0) {
                            expressAdListener.onError(10000, "没有获取到广告");
                            return;
                        }

                        // Only the first ad is used; any others are ignored.
                        Ad ptgAd = ads.get(0);
                        // Marks the ad as banner style before the wrapper receives it at render
                        // time.
                        ptgAd.setExpressStyle(AdParseConstant.AD_BANNER);
                        // One wrapper per load. It holds the listener, slot and ad that most
                        // methods below delegate to.
                        final PtgNativeExpressAdWrapper expressAdWrapper = new PtgNativeExpressAdWrapper(context);
                        PtgNativeExpressAd ptgNativeExpressAd = new PtgNativeExpressAd() {

                            // Shared by both listener overloads, so across both of them and across
                            // repeated shows the impression is tracked at most once per ad.
                            private boolean hasDoTrackImp = false;
                            @Override
                            public int getImageMode() {
                                return 0;
                            }

                            @Override
                            public List<PtgFilterWord> getFilterWords() {
                                return null;
                            }

                            @Override
                            public void showInteractionExpressAd(Activity activity) {

                            }

                            @Override
                            public void setExpressInteractionListener(ExpressAdInteractionListener adListener) {
                                // The caller's listener is wrapped in a delegate that also holds
                                // the AdObject.
                                final ExpressAdInteractionListener listener = new PtgNativeExpressAdListenerDelegate(object, adListener);
                                // The wrapper gets an adapter that forwards each event and adds
                                // impression tracking to onAdShow.
                                expressAdWrapper.setExpressInteractionListener(new ExpressAdInteractionListener() {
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

                                        // Only the first show records the impression; later shows
                                        // are just forwarded.
                                        if(!hasDoTrackImp){
                                            hasDoTrackImp = true;
                                            TrackingManager.get().doTrackImp(object);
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

                                });
                            }


                            @Override
                            public void setSlideIntervalTime(int slideIntervalTime) {

                            }

                            // Each setExpressInteractionListener overload passes a new listener to
                            // expressAdWrapper, so a later call of either type is likely to replace the
                            // earlier one.
                            @Override
                            public void setExpressInteractionListener(AdInteractionListener adListener) {
                                // Same wrapping as the other overload, plus onAdDismiss
                                // forwarding; the impression uses the same flag.
                                final AdInteractionListener listener = new PtgNativeExpressAdListenerDelegate(object, adListener);
                                expressAdWrapper.setExpressInteractionListener(new AdInteractionListener() {
                                    @Override
                                    public void onAdDismiss() {
                                        if (listener != null) {
                                            listener.onAdDismiss();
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

                                        if(!hasDoTrackImp){
                                            hasDoTrackImp = true;
                                            TrackingManager.get().doTrackImp(object);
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

                                });

                            }

                            @Override
                            public void setDownloadListener(PtgAppDownloadListener downloadListener) {
                                // Passed straight to the wrapper.
                                expressAdWrapper.setDownloadListener(downloadListener);
                            }

                            @Override
                            public void setDislikeCallback(final Activity activity, PtgAdDislike.DislikeInteractionCallback callback) {
                                // The activity and callback both go to the wrapper unchanged.
                                expressAdWrapper.setDislikeCallback(activity, callback);
                            }

                            @Override
                            public View getExpressAdView() {
                                return expressAdWrapper.getExpressAdView();
                            }

                            @Override
                            public void render() {
                                // The ad reaches the wrapper only here, so the wrapper has no ad
                                // until render is called, and each later render sets it again.
                                expressAdWrapper.setAd(ptgAd);
                                expressAdWrapper.render();

                            }

                            @Override
                            public void destroy() {

                            }

                            @Override
                            public void setVideoAdListener(ExpressVideoAdListener videoAdListener) {

                            }

                            @Override
                            public int getInteractionType() {
                                // The interaction type is read from the wrapper, not from ptgAd.
                                return expressAdWrapper.getInteractionType();
                            }

                            @Override
                            public Consumer getConsumer() {
                                return Consumer.PTG;
                            }

                            @Override
                            public void setDislikeDialog(PtgDislikeDialogAbstract dislikeDialog) {

                            }

                            @Override
                            public void setCanInterruptVideoPlay(boolean canInterruptVideoPlay) {

                            }

                            @Override
                            public Map<String, Object> getMediaExtraInfo() {
                                return null;
                            }

                            @Override
                            public String getAdId() {
                                return null;
                            }

                            @Override
                            public AdFilterAdapter getAdFilterAdapter() {
                                // Builds a new adapter on every call.
                                return new PtgApiCommonFilterAdapter(adSlot, ptgAd);
                            }
                        };

                        // The slot is set before the ad is handed out, so it is in place whenever
                        // the caller calls render.
                        expressAdWrapper.setAdSlot(adSlot);

                        // Delivered inside the runMain block, right after the wrapper is set up.
                        expressAdListener.onNativeExpressAdLoad(ptgNativeExpressAd);

                    }
                });


            }

            @Override
            public void onError(AdError error) {
                // The error is forwarded directly, outside runMain.
                expressAdListener.onError(error.getErrorCode(), error.getMessage());
            }
        });
    }
}
