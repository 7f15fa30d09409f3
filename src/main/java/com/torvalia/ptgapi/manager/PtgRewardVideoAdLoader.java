/*
 * Loads a rewarded video ad through DkTmAdManage, but only when that class can be found at
 * runtime, and gives it to the caller as a PtgRewardVideoAd. loadRewardVideoAd creates the
 * manager, starts the request and registers the manager with the RewardMessageHandler singleton.
 * On success it picks one StyleAdEntity and stores it in that same singleton. The ad object plays
 * nothing itself: showRewardVideoAd starts PtgRewardVideoActivity with the entity's fields as
 * extras, and interaction and download listeners go to RewardMessageHandler instead of being kept
 * on the ad. Load results from the SDK callbacks are posted to the UI thread through MainLooper.
 */
package com.torvalia.ptgapi.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torvalia.adsdk.lib.PtgAdSdk;
import com.torvalia.adsdk.lib.constants.PtgAdconstant;
import com.torvalia.adsdk.lib.interf.PtgAppDownloadListener;
import com.torvalia.adsdk.lib.interf.PtgRewardVideoAd;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.model.Consumer;
import com.torvalia.adsdk.lib.provider.PtgAdNative;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;
import com.torvalia.adsdk.lib.utils.Logger;
import com.torvalia.adsdk.lib.utils.MainLooper;
import com.torvalia.ptgapi.activity.PtgRewardVideoActivity;
import com.torvalia.ptgapi.delegate.PtgRewardAdListenerDelegate;
import com.torvalia.ptgapi.interf.RewardMessageHandler;
import com.torvalia.ptgapi.utils.AppInstallUti;
import com.tencent.tmsecure.dksdk.ad.DkTmAdManage;
import com.tencent.tmsecure.dksdk.util.DkAppDownloadListener;
import com.tencent.tmsecure.dksdk.util.ToolUtil;
import com.tmsdk.module.ad.StyleAdEntity;

import java.util.List;
import java.util.Map;

/**
 * 描述：奖励视频广告加载
 */
public class PtgRewardVideoAdLoader {
	static final String TAG = "PtgRewardVideoAdManager";

	/**
	 * Replaced on every load call, and the newest instance is the one registered with
	 * RewardMessageHandler.
	 */
	DkTmAdManage dkAdManage;
	private Context context;

	public PtgRewardVideoAdLoader(Context context) {
		this.context = context;
	}


	/**
	 * Only the not-supported case is reported at once, on the caller's thread. Every other outcome
	 * comes later from the SDK callback, either as onRewardVideoAdLoad or as onError with code
	 * 10000 or 1007.
	 */
	public void loadRewardVideoAd(final Context context, final AdSlot adSlot, @NonNull final PtgAdNative.RewardVideoAdListener listener) {

		boolean isInstallRewardVideoAd = false;
		// Probes for the SDK class by name, so an app without that library gets an error callback
		// instead of failing when DkTmAdManage is first used below.
		try {
			// Class.forName throws rather than returning null, so the flag is true exactly when
			// the lookup succeeds.
			isInstallRewardVideoAd = Class.forName("com.tencent.tmsecure.dksdk.ad.DkTmAdManage") != null;

		} catch (Exception e) {
		}
		if (!isInstallRewardVideoAd) {
			listener.onError(-1, "not support the RewardVideoAd");
			return;
		}

		dkAdManage = new DkTmAdManage(context, ToolUtil.getIMEI(context));
		// The app key is read from the global PtgAdSdk config, so the SDK must be configured
		// before this call.
		dkAdManage.loadTmAdById(PtgAdSdk.getConfig().getPtgAppKey(), 104, 10, new DkAppDownloadListener() {

			@Override
			public void onLoadSuccess(List<StyleAdEntity> adEntityList, String message) {
				// 优先选择尚未安装的应用广告，否则取第一条
				boolean hasApp = false;
				// Example: entities for installed package A, uninstalled B and uninstalled C yield
				// B. Entries with an empty package name are passed over.
				for (int i = 0; i < adEntityList.size(); i++) {
					StyleAdEntity adEntity = adEntityList.get(i);
					if (!TextUtils.isEmpty(adEntity.mPkgName) && !AppInstallUti.checkApplication(context, adEntity.mPkgName)) {
						setAdEntityToListen(adEntity, listener);
						hasApp = true;
						break;
					}
				}
				// Fallback when every entity has an empty package name or belongs to an app that
				// is already installed: the first entry is used.
				if (!hasApp) {
					StyleAdEntity adEntity = adEntityList.get(0);
					setAdEntityToListen(adEntity, listener);
				}
			}

			@Override
			public void onLoadEmpty(String message) {
				Logger.e("--------  AdEntityList.toString() =" + message);

				// Posted like the success path, so the listener is called on the UI thread.
				MainLooper.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onError(10000, "没有获取到广告");
					}
				});
			}

			@Override
			public void onLoadFail(String code, String message) {
				MainLooper.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onError(1007, "获取广告失败");
					}
				});
			}
		});
		// Registered right after the request is started, not inside a callback, so the handler
		// holds this manager even when loading fails.
		RewardMessageHandler.getInstance().registerDkTmAdManage(dkAdManage);
	}

	/**
	 * Stores the chosen entity in RewardMessageHandler, overwriting any entity from an earlier
	 * load. Then it wraps the entity in a PtgRewardVideoAd and delivers that to the listener.
	 */
	private void setAdEntityToListen(final StyleAdEntity adEntity, final PtgAdNative.RewardVideoAdListener listener) {
		Logger.e("--------  AdEntityList.toString() =" + adEntity.toString());
		RewardMessageHandler.getInstance().setAdEntity(adEntity);
		final PtgRewardVideoAd ptgRewardVideoAd = new PtgRewardVideoAd() {
			@Override
			public void setRewardAdInteractionListener(RewardAdInteractionListener rewardAdInteractionListener) {
				// The forwarding adapter registered below calls this delegate, never the caller's
				// listener directly.
				final RewardAdInteractionListener listener = new PtgRewardAdListenerDelegate(rewardAdInteractionListener);

				// Registered on the singleton, not stored in this ad, so these events arrive only
				// through whatever RewardMessageHandler dispatches.
				RewardMessageHandler.getInstance().registerRewardInteractionListener(new PtgRewardVideoAd.RewardAdInteractionListener() {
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

				});
			}

			@Override
			public void setShowDownLoadBar(boolean show) {

			}

			@Override
			public void setDownloadListener(PtgAppDownloadListener downloadListener) {
				// Like the interaction listener, this goes to the singleton rather than to this ad
				// object.
				RewardMessageHandler.getInstance().registerPtgAppDownloadListener(downloadListener);

			}

			@Override
			public int getRewardVideoAdType() {
				return 0;
			}

			@Override
			public String getAdId() {
				return null;
			}

			@Override
			public AdFilterAdapter getAdFilterAdapter() {
				return null;
			}

			@Override
			public int getInteractionType() {
				return 0;
			}

			@Override
			public Consumer getConsumer() {
				return Consumer.PTG;
			}

			@Override
			public void destroy() {

			}

			@Override
			public void showRewardVideoAd(Activity activity) {
				Intent  intent = new Intent(activity, PtgRewardVideoActivity.class);
				// Example: an APP entity sends "APP", and every other mAdType value is sent as
				// "H5".
				switch (adEntity.mAdType){
					case APP:
						intent.putExtra("adtype","APP");
						break;
					default:
						intent.putExtra("adtype","H5");
						break;
				}


				// The activity gets the entity only through these extras, so renaming a key
				// changes what it finds under that name.
				intent.putExtra("btnText",adEntity.mBtnText);
				intent.putExtra("mDownloadUrl",adEntity.mDownloadUrl);
				intent.putExtra("mIconUrl",adEntity.mIconUrl);
				intent.putExtra("mMainTitle",adEntity.mMainTitle);
				intent.putExtra("mPkgName",adEntity.mPkgName);
				intent.putExtra("mSubTitle",adEntity.mSubTitle);
				intent.putExtra("mVideoUrl",adEntity.mVideoUrl);
				intent.putExtra("mJumpUrl",adEntity.mJumpUrl);
				intent.putExtra("mUniqueKey",adEntity.mUniqueKey);
				intent.putExtra("mBigPicUrl",adEntity.mBigPicUrl);

				// Started from the activity passed in, not from a stored Context.
				activity.startActivity(intent);
			}

			@Override
			public void showRewardVideoAd(Activity activity, PtgAdconstant.RitScenes ritScenes, String scenesGroupId) {

			}

			@Override
			public Map<String, Object> getMediaExtraInfo() {
				return null;
			}
		};
		// Posted through MainLooper so the caller receives the ad on the UI thread, the same as
		// the error paths.
		MainLooper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onRewardVideoAdLoad(ptgRewardVideoAd);

			}
		});
	}

}
