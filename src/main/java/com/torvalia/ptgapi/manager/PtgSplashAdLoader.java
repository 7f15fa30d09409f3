/*
 * Loads a splash ad through PtgAdProxy for an activity the loader holds weakly, and gives the
 * caller a PtgSplashAd backed by a PtgSplashAdWrapper. After a successful response, all work runs
 * on that activity's UI thread. It builds a wrapper and wraps the first Ad of the response. It
 * then delivers the ad through onSplashAdLoad. If the slot's container has a parent, the wrapper's
 * splash view goes into it right away. Otherwise load() places it later and can fall back to the
 * slot's original container. An impression is tracked once per ad, on its first onAdShow.
 */
package com.torvalia.ptgapi.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.torvalia.adsdk.lib.interf.PtgAppDownloadListener;
import com.torvalia.adsdk.lib.interf.PtgSplashAd;
import com.torvalia.adsdk.lib.model.Ad;
import com.torvalia.adsdk.lib.model.AdError;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdObject;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.model.Callback;
import com.torvalia.adsdk.lib.model.Consumer;
import com.torvalia.adsdk.lib.provider.PtgAdNative;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;
import com.torvalia.adsdk.lib.tracking.TrackingManager;
import com.torvalia.adsdk.lib.utils.Logger;
import com.torvalia.ptgapi.PtgAdProxy;
import com.torvalia.ptgapi.delegate.PtgSplashAdListenerDelegate;
import com.torvalia.ptgapi.filter.PtgApiCommonFilterAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 描述：开屏广告加载
 */
public class PtgSplashAdLoader {

	private static final String TAG = "PtgSplashAdManager:";
	/**
	 * Held weakly so the loader does not keep a finished activity alive. Once the activity has
	 * been collected, loading reports 50003.
	 */
	private WeakReference<Activity> activity;
	/**
	 * Holds the most recent wrapper, and each successful load overwrites it.
	 */
	private PtgSplashAdWrapper splashAdWrapper;

	public PtgSplashAdLoader(Activity activity) {
		this.activity = new WeakReference<>(activity);
	}

	public void loadSplashAd(final AdSlot adSlot, final PtgAdNative.SplashAdListener ptgSplashAdListener) {
		final Activity activity = this.activity.get();
		if (activity == null && ptgSplashAdListener != null) {
			ptgSplashAdListener.onError(50003, "Activity 不可用");
			return;
		}
		PtgAdProxy.getSplashAd(activity, adSlot, new Callback<AdObject>() {
			@Override
			public void onSuccess(final AdObject object) {
				// Posted to the activity's UI thread, so the wrapper and the container views are
				// created and changed there.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A local, so this ad keeps its own wrapper when the loader loads again.
						final PtgSplashAdWrapper splashAdWrapper = new PtgSplashAdWrapper(activity, ptgSplashAdListener);
						PtgSplashAdLoader.this.splashAdWrapper = splashAdWrapper;
						splashAdWrapper.setAdSlot(adSlot);
						final List<Ad> adList = object.getAd();
						// Checked before the ad is built, so an empty response never reaches
						// onSplashAdLoad.
						if (adList.size() == 0) {
							ptgSplashAdListener.onError(10000, "没有获取到广告");
							return;
						}
						// Only the first Ad feeds the filter adapter. The whole list is still
						// given to the wrapper through setAdList.
						final Ad targetAd = adList.get(0);
						PtgSplashAd ptgSplashAd = new PtgSplashAd() {

							private String mAdId;
							private AdFilterAdapter mFilterAdapter = new PtgApiCommonFilterAdapter(adSlot, targetAd);
							// Guards impression tracking, so repeated onAdShow calls for this ad
							// track only once.
							private boolean hasDoTrackImp = false;

							// The request id is cached after the first successful lookup. While
							// the adapter has no AdInfo this returns null and tries again on the
							// next call.
							@Override
							public String getAdId() {
								// RequestId 作为AdId
								if (TextUtils.isEmpty(mAdId)) {
									AdInfo adInfo = mFilterAdapter.getAdInfo();
									if (adInfo != null) {
										mAdId = adInfo.getRequestId();
									}
								}
								return mAdId;
							}

							@Override
							public AdFilterAdapter getAdFilterAdapter() {
								return mFilterAdapter;
							}

							@Override
							public int getInteractionType() {
								// Refreshes the wrapper's ad list before asking it for the
								// interaction type.
								if (splashAdWrapper != null) {
									splashAdWrapper.setAdList(adList);
								}
								return splashAdWrapper.getInteractionType();
							}

							@Override
							public Consumer getConsumer() {
								return Consumer.PTG;
							}

							@Override
							public void destroy() {

							}

							@Override
							public void load() {
								// removeAllViews first detaches a splash view already in this
								// container, so the parent check below only skips a view that sits
								// in some other view group. Example: a detached container is
								// swapped for the original one, and if that is null nothing is
								// added.
								if (adSlot != null && adSlot.getAdContainer() != null) {
									adSlot.getAdContainer().removeAllViews();
									if (splashAdWrapper != null && splashAdWrapper.getSplashView() != null && splashAdWrapper.getSplashView().getParent() == null) {
										splashAdWrapper.setAdList(adList);
										ViewGroup container = adSlot.getAdContainer();
										if (container.getParent() == null) {
											container = adSlot.getOriginalAdContainer();
										}
										if (container != null) {
											container.addView(splashAdWrapper.getSplashView());
										}
									}
								}
							}

							@Override
							public void preload() {

							}

							@Override
							public void setDownloadListener(PtgAppDownloadListener downloadListener) {
								splashAdWrapper.setDownloadListener(downloadListener);
							}

							@Override
							public void setSplashInteractionListener(AdInteractionListener ptgSplashInteractionListener) {
								// The delegate gets the AdObject and the caller's listener, and
								// the adapter below forwards each event to it.
								final AdInteractionListener listener = new PtgSplashAdListenerDelegate(object, ptgSplashInteractionListener);
								splashAdWrapper.setSplashInteractionListener(new AdInteractionListener() {
									@Override
									public void onAdClicked(View view, int type) {
										listener.onAdClicked(view, type);
									}

									@Override
									public void onAdShow(View view, int interactionType) {
										listener.onAdShow(view, interactionType);
										// Only the first show fires the tracking call.
										if (!hasDoTrackImp) {
											hasDoTrackImp = true;
											// 广告曝光埋点
											TrackingManager.get().doTrackImp(object);
										}
									}

									@Override
									public void onAdSkip() {
										listener.onAdSkip();
									}

									@Override
									public void onAdTimeOver() {
										listener.onAdTimeOver();
									}
								});
							}
						};
						// Checked after the ad is built but before onSplashAdLoad, so the caller
						// gets either the ad or this error.
						if (adSlot.getAdContainer() == null) {
							ptgSplashAdListener.onError(50000, "not container provide");
							return;
						}
						// Delivered before the view is inserted below, so listeners the caller
						// sets inside onSplashAdLoad are already on the wrapper when the view is
						// attached.
						ptgSplashAdListener.onSplashAdLoad(ptgSplashAd);
						ViewGroup adContainer = adSlot.getAdContainer();
						// Only a container that has a parent gets the view now. A detached one
						// waits for load().
						if (adContainer.getParent() != null) {
							splashAdWrapper.setAdList(adList);
							adContainer.removeAllViews();
							adContainer.addView(splashAdWrapper.getSplashView());
						}
					}
				});
			}

			@Override
			public void onError(AdError error) {
				// Proxy errors are passed on with their own code and message, and are not posted
				// to the UI thread.
				ptgSplashAdListener.onError(error.getErrorCode(), error.getMessage());
				Logger.e(TAG + error.getMessage());
			}
		});
	}
}
