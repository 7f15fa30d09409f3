package com.torvalia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tmsecure.dksdk.ad.DkTmAdManage;
import com.tmsdk.module.ad.StyleAdEntity;
import com.torvalia.adsdk.lib.PtgAdConfig;
import com.torvalia.adsdk.lib.PtgAdSdk;
import com.torvalia.adsdk.lib.constants.AdProviderType;
import com.torvalia.adsdk.lib.core.PtgAdSdkInternal;
import com.torvalia.adsdk.lib.dispatcher.policy.DispatchPolicyItem;
import com.torvalia.adsdk.lib.interf.PtgFeedAd;
import com.torvalia.adsdk.lib.interf.PtgNativeAd;
import com.torvalia.adsdk.lib.interf.PtgNativeExpressAd;
import com.torvalia.adsdk.lib.interf.PtgRewardVideoAd;
import com.torvalia.adsdk.lib.interf.PtgSplashAd;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.model.PtgImage;
import com.torvalia.adsdk.lib.provider.PtgAdNative;
import com.torvalia.ptgapi.activity.PtgRewardVideoActivity;
import com.torvalia.ptgapi.manager.PtgAutoRenderAdLoader;
import com.torvalia.ptgapi.manager.PtgBannerExpressAdLoader;
import com.torvalia.ptgapi.manager.PtgRewardVideoAdLoader;
import com.torvalia.ptgapi.manager.PtgSplashAdLoader;
import com.torvalia.ptgapi.source.AdCacheManager;
import com.torvalia.stub.StubPtgAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host's part, under Robolectric: loads each of the four ad types from the stand-in PTG ad
 * server through the loaders and prints what their listeners receive.
 */
@RunWith(RobolectricTestRunner.class)
public class PtgExample {

    @Test
    public void run() throws Exception {
        // Robolectric's framework clock starts near 1970: set it to now for the preload's day rules.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        try (StubPtgAdServer server = StubPtgAdServer.start()) {
            PtgAdSdk.init(RuntimeEnvironment.getApplication(), new PtgAdConfig("example-app-key", server.url()));
            PtgAdSdkInternal.getInstance().getGlobalDispatcherManager().setPolicy("example-splash",
                    Collections.singletonList(new DispatchPolicyItem(AdProviderType.Ptg, "splash")));
            StyleAdEntity entity = new StyleAdEntity();
            entity.mAdType = StyleAdEntity.AdType.APP;
            entity.mMainTitle = "Tiles reward video";
            entity.mPkgName = "com.example.tiles";
            entity.mBtnText = "Install";
            entity.mUniqueKey = "reward-1";
            DkTmAdManage.putAdEntity(entity);

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            FrameLayout splashContainer = new FrameLayout(activity);
            FrameLayout feedContainer = new FrameLayout(activity);
            FrameLayout bannerContainer = new FrameLayout(activity);
            root.addView(splashContainer, new LinearLayout.LayoutParams(-1, 300));
            root.addView(feedContainer, new LinearLayout.LayoutParams(-1, 100));
            root.addView(bannerContainer, new LinearLayout.LayoutParams(-1, 100));
            activity.setContentView(root);

            List<String> done = new ArrayList<>();
            AdSlot splashSlot = new AdSlot.Builder().setCodeId("splash").setPtgSlotId("example-splash").setAdContainer(splashContainer).build();
            new PtgSplashAdLoader(activity).loadSplashAd(splashSlot, new PtgAdNative.SplashAdListener() {
                @Override
                public void onError(int code, String message) {
                    done.add("splash: error " + code + " " + message);
                }

                @Override
                public void onSplashAdLoad(PtgSplashAd ad) {
                    System.out.println("splash: loaded, ad id " + ad.getAdId());
                    ad.setSplashInteractionListener(new PtgSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                        }

                        @Override
                        public void onAdShow(View view, int interactionType) {
                            done.add("splash: shown, title \"" + findText(view) + "\"");
                        }

                        @Override
                        public void onAdSkip() {
                        }

                        @Override
                        public void onAdTimeOver() {
                        }
                    });
                }
            });
            await(done, 1);

            AdSlot feedSlot = new AdSlot.Builder().setCodeId("feed").build();
            new PtgAutoRenderAdLoader().loadAutoRenderAd(activity, feedSlot, new PtgAdNative.FeedAdListener() {
                @Override
                public void onError(int code, String message) {
                    done.add("feed: error " + code + " " + message);
                }

                @Override
                public void onFeedAdLoad(PtgFeedAd ad) {
                    List<String> images = new ArrayList<>();
                    for (PtgImage image : ad.getImageList()) {
                        images.add(image.getImageUrl());
                    }
                    System.out.println("feed: loaded, title \"" + ad.getTitle() + "\", images " + images);
                    ad.registerViewForInteraction(feedContainer, Collections.singletonList(feedContainer), new PtgNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, PtgNativeAd ad) {
                        }

                        @Override
                        public void onAdShow(PtgNativeAd shown) {
                            done.add("feed: shown, title \"" + shown.getTitle() + "\"");
                        }
                    });
                }
            });
            await(done, 2);

            AdSlot bannerSlot = new AdSlot.Builder().setCodeId("banner").build();
            new PtgBannerExpressAdLoader().loadBannerExpressAd(activity, bannerSlot, new PtgAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    done.add("banner: error " + code + " " + message);
                }

                @Override
                public void onNativeExpressAdLoad(PtgNativeExpressAd ad) {
                    ad.setExpressInteractionListener(new PtgNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            done.add("banner: shown");
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                            done.add("banner: render failed " + code + " " + msg);
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            System.out.println("banner: rendered " + (int) width + "x" + (int) height + ", title \"" + findText(view) + "\"");
                            bannerContainer.addView(view);
                        }
                    });
                    ad.render();
                }
            });
            await(done, 3);

            new PtgRewardVideoAdLoader(activity).loadRewardVideoAd(activity, new AdSlot.Builder().setCodeId("reward").build(), new PtgAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    done.add("reward: error " + code + " " + message);
                }

                @Override
                public void onRewardVideoAdLoad(PtgRewardVideoAd ad) {
                    ad.setRewardAdInteractionListener(new RewardPrinter(done));
                    ad.showRewardVideoAd(activity);
                    Intent intent = shadowOf(activity).getNextStartedActivity();
                    System.out.println("reward: loaded, title \"" + intent.getStringExtra("mMainTitle") + "\"");
                    Robolectric.buildActivity(PtgRewardVideoActivity.class, intent).setup();
                }
            });
            await(done, 4);

            AdCacheManager.startPreloadTask();
            System.out.println("preload: started; ad requests so far " + server.hits("/ad")
                    + ", impressions splash " + server.hits("/track/splash/imp") + " feed " + server.hits("/track/feed/imp")
                    + " banner " + server.hits("/track/banner/imp") + ", reward reports " + DkTmAdManage.reports());
        }
    }

    /** Runs the main looper until the listeners have told n results, printing them. */
    private static void await(List<String> done, int n) throws InterruptedException {
        for (int i = 0; i < 1000 && done.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        System.out.println(done.size() < n ? "timed out" : done.get(n - 1));
    }

    /** The first text of a view tree: the ad's title, which comes before its controls. */
    private static String findText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = findText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    private static class RewardPrinter implements PtgRewardVideoAd.RewardAdInteractionListener {
        private final List<String> done;

        RewardPrinter(List<String> done) {
            this.done = done;
        }

        @Override
        public void onAdShow() {
            done.add("reward: shown");
        }

        @Override
        public void onAdVideoBarClick() {
        }

        @Override
        public void onAdClose() {
        }

        @Override
        public void onVideoComplete() {
        }

        @Override
        public void onVideoError() {
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
        }

        @Override
        public void onSkippedVideo() {
        }
    }
}
