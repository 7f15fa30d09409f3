/*
 * Tests PtgRewardVideoAdLoader with ads supplied through DkTmAdManage's static entity queue rather
 * than a server. setUp clears that queue and inits the SDK with an address on the reserved
 * .invalid domain. The main test expects the loader to pass over an entity whose package is
 * installed. It then expects the other entity's String fields in PtgRewardVideoActivity's intent,
 * a video taller than the first child, and show, click and download-begin reports under the
 * entity's unique key.
 */
package com.torvalia.ptgapi.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.tencent.tmsecure.dksdk.ad.DkTmAdManage;
import com.tmsdk.module.ad.StyleAdEntity;
import com.torvalia.adsdk.lib.PtgAdConfig;
import com.torvalia.adsdk.lib.PtgAdSdk;
import com.torvalia.adsdk.lib.interf.PtgRewardVideoAd;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.provider.PtgAdNative;
import com.torvalia.ptgapi.StubSdk;
import com.torvalia.ptgapi.activity.PtgRewardVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PtgRewardVideoAdLoaderTest implements PtgAdNative.RewardVideoAdListener {
    private final Application app = RuntimeEnvironment.getApplication();
    private Object result;
    private String events = "";

    @Before
    public void setUp() {
        // Static reports and entities carry across tests, so each test starts empty.
        DkTmAdManage.clear();
        PtgAdSdk.init(app, new PtgAdConfig("k", "http://unused.invalid"));
    }

    @Test
    public void uninstalledAppLoadsShowsAndReports() throws Exception {
        StyleAdEntity installed = new StyleAdEntity();
        // The test app's own package is installed, so the loader is expected to skip this entity.
        installed.mPkgName = app.getPackageName();
        StyleAdEntity tiles = new StyleAdEntity();
        for (Field field : StyleAdEntity.class.getFields()) {
            if (field.getType() == String.class) {
                field.set(tiles, "http://unused.invalid/" + field.getName());
            }
        }
        tiles.mAdType = StyleAdEntity.AdType.APP;
        tiles.mPkgName = "tiles";
        tiles.mUniqueKey = "tiles";
        // The installed entity goes in first, so getting tiles shows the loader looked past it.
        DkTmAdManage.putAdEntity(installed);
        DkTmAdManage.putAdEntity(tiles);
        PtgRewardVideoAd ad = (PtgRewardVideoAd) load();
        Class<?> type = PtgRewardVideoAd.RewardAdInteractionListener.class;
        ad.setRewardAdInteractionListener((PtgRewardVideoAd.RewardAdInteractionListener) Proxy.newProxyInstance(
                type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> events += method.getName() + " "));

        ad.showRewardVideoAd(Robolectric.buildActivity(Activity.class).setup().get());
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Showing the ad is expected to start PtgRewardVideoActivity.
        assertEquals(PtgRewardVideoActivity.class.getName(), intent.getComponent().getClassName());
        for (Field field : StyleAdEntity.class.getFields()) {
            if (field.getType() == String.class) {
                // Extras are keyed by field name, except mBtnText, which travels as btnText.
                assertEquals(field.get(tiles), intent.getStringExtra(field.getName().replace("mBtnText", "btnText")));
            }
        }

        // The activity is built from that very intent, so its views come from the extras.
        Activity activity = Robolectric.buildActivity(PtgRewardVideoActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // An explicit 720 by 1280 pass gives the children real sizes to compare.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        // Child 1, the VideoView, must be taller than child 0.
        assertTrue(root.getChildAt(1).getHeight() > root.getChildAt(0).getHeight());
        // Calls the completion listener directly to end the video without playing it.
        shadowOf((VideoView) root.getChildAt(1)).getOnCompletionListener().onCompletion(null);
        // Child 4 is the bar. Clicking it for an uninstalled app expects a click report, a
        // download-begin report and one DownloadManager request.
        root.getChildAt(4).performClick();
        // Clicking child 0 expects onAdClose and the activity finishing.
        root.getChildAt(0).performClick();
        assertEquals("onAdShow onVideoComplete onAdVideoBarClick onAdClose ", events);
        assertEquals(List.of("onAdShow:tiles", "onAdClick:tiles", "onAdDownBegin:tiles"), DkTmAdManage.reports());
        assertEquals(1, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noEntityOrNoAppKeyGivesAnError() {
        // setUp left the queue empty, so loading is expected to give 10000.
        assertEquals(10000, load());
        // With an empty app key, loading is expected to give 1007.
        PtgAdSdk.init(app, new PtgAdConfig("", "http://unused.invalid"));
        assertEquals(1007, load());
    }

    private Object load() {
        // Reset so await sees this load's answer; result then holds the ad or the Integer code.
        result = null;
        new PtgRewardVideoAdLoader(app).loadRewardVideoAd(app, new AdSlot(), this);
        StubSdk.await(() -> result != null);
        return result;
    }

    @Override
    public void onError(int code, String message) {
        result = code;
    }

    @Override
    public void onRewardVideoAdLoad(PtgRewardVideoAd ad) {
        result = ad;
    }
}
