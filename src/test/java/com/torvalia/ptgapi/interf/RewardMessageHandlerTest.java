/*
 * Exercises the RewardMessageHandler singleton against DkTmAdManage, whose static clear and
 * reports reset and read the reports made. One test expects registering again to replace both the
 * listener and the manager. The other expects no report at all while the ad entity is null.
 */
package com.torvalia.ptgapi.interf;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tencent.tmsecure.dksdk.ad.DkTmAdManage;
import com.tmsdk.module.ad.StyleAdEntity;
import com.torvalia.adsdk.lib.interf.PtgRewardVideoAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardMessageHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same instance serves every test, so each test clears the reports and sets its own entity
     * instead of relying on a fresh handler.
     */
    private final RewardMessageHandler handler = RewardMessageHandler.getInstance();
    private String events = "";

    @Test
    public void registeringAgainReplacesTheListenerAndTheManager() {
        DkTmAdManage.clear();
        handler.registerRewardInteractionListener(listener("first"));
        handler.registerRewardInteractionListener(listener("second"));
        handler.registerDkTmAdManage(new DkTmAdManage(app, "imei"));
        // Two managers are registered, so a single entry in the static reports below means only
        // one of them was called.
        handler.registerDkTmAdManage(new DkTmAdManage(app, "imei"));
        StyleAdEntity entity = new StyleAdEntity();
        entity.mUniqueKey = "e";
        handler.setAdEntity(entity);
        handler.onAdShow();
        // Only the second listener hears the show.
        assertEquals("second.onAdShow ", events);
        assertEquals(List.of("onAdShow:e"), DkTmAdManage.reports());
    }

    @Test
    public void sdkReportsAreDroppedWhileNoEntityIsSet() {
        DkTmAdManage.clear();
        handler.registerDkTmAdManage(new DkTmAdManage(app, "imei"));
        handler.setAdEntity(null);
        handler.onAdShow();
        handler.onAdClick();
        handler.onAdAppActive();
        handler.onAdAppInstall();
        handler.onAdDownBegin();
        handler.onAdDownSucess("tiles.apk");
        assertEquals(List.of(), DkTmAdManage.reports());
    }

    private PtgRewardVideoAd.RewardAdInteractionListener listener(String name) {
        Class<?> type = PtgRewardVideoAd.RewardAdInteractionListener.class;
        // Each call on any listener method appends "name.method " to events, giving strings like
        // "second.onAdShow ".
        return (PtgRewardVideoAd.RewardAdInteractionListener) Proxy.newProxyInstance(type.getClassLoader(),
                new Class<?>[] {type}, (proxy, method, args) -> events += name + "." + method.getName() + " ");
    }
}
