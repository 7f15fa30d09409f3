/*
 * Sends ad tracking beacons for impressions, video impressions, clicks and deep-link clicks. Each
 * AdObject entry point reads only the first Ad, builds headers from its user agent and passes the
 * URLs to NetUtils for asynchronous reporting. Impression maps are keyed by delay. The "0" group
 * is sent at once, and the remaining groups go to a new AdTrackTimer with the default verifier.
 */
package com.torvalia.ptgapi.tracking;

import android.text.TextUtils;

import com.torvalia.adsdk.lib.core.net.NetUtils;
import com.torvalia.adsdk.lib.model.Ad;
import com.torvalia.adsdk.lib.model.AdObject;
import com.torvalia.adsdk.lib.utils.CollectionsUtils;
import com.torvalia.adsdk.lib.utils.CommonUtil;
import com.torvalia.adsdk.lib.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推广通监播管理器
 */
public class PtgTrackManager {
    private static final String TAG = "AdTrackManager";

    /**
     * 将监播原始信息转换成TrackInfo列表
     *
     * @param headerMap    监播上报的Header
     * @param originalInfo 监播原始信息
     */
    private static List<AdTrackTimer.TrackInfo> convertTrackInfo(Map<String, String> headerMap, final Map<String, List<String>> originalInfo) {
        // Keys that are not all digits are dropped. Each kept key becomes the delay in
        // milliseconds that AdTrackTimer adds to its start time, and every entry shares the same
        // header map.
        List<AdTrackTimer.TrackInfo> trackInfos = new ArrayList<>();
        if (!CollectionsUtils.isEmpty(originalInfo)) {
            for (Map.Entry<String, List<String>> entry : originalInfo.entrySet()) {
                if (entry != null && TextUtils.isDigitsOnly(entry.getKey())) {
                    AdTrackTimer.TrackInfo trackInfo = new AdTrackTimer.TrackInfo();
                    trackInfo.delayTime = Long.parseLong(entry.getKey());
                    // The URL list from the map is assigned directly, not copied.
                    trackInfo.urls = entry.getValue();
                    trackInfo.headers = headerMap;
                    trackInfos.add(trackInfo);
                }
            }
        }
        return trackInfos;
    }

    /**
     * 监播上报
     */
    public static void doImp(AdObject adObject) {
        if (adObject == null //
                || adObject.getAd() == null //
                || adObject.getAd().isEmpty() //
                || adObject.getAd().get(0) == null) {
            return;
        }
        // Only the first ad of the object is tracked; later ads are ignored here.
        Ad ad = adObject.getAd().get(0);
        if (ad.getAllImp() == null || ad.getAllImp().isEmpty()) {
            return;
        }
        doImp(generateHeader(ad), ad.getAllImp()); // 上报
    }

    /**
     * Header
     */
    private static HashMap<String, String> generateHeader(Ad ad) {
        HashMap<String, String> headerMap = new HashMap<>();
        // Without a user agent the map stays empty, so reports are sent with no extra header.
        if (ad != null && !TextUtils.isEmpty(ad.getUa())) {
            headerMap.put("User-Agent", CommonUtil.encodingUTF8(ad.getUa()));
        }
        return headerMap;
    }

    private static void doImp(Map<String, String> headerMap, final Map<String, List<String>> imp) {
        if (!CollectionsUtils.isEmpty(imp)) {
            // Working on a copy keeps the ad's own map intact when the immediate group is removed
            // below.
            Map<String, List<String>> temp = new HashMap<>(imp);
            // 立即上报URL
            List<String> immediatelyUrls = temp.remove("0");
            // 延迟上报URL
            if (!temp.isEmpty()) {
                // Example: {"0":[a], "3000":[b], "x":[c]} sends a now and b after 3000 ms through
                // the timer, and convertTrackInfo drops c. Only the exact key "0" is sent here; a
                // key such as "00" goes to the timer with zero delay.
                AdTrackTimer timer = new AdTrackTimer();
                // A fresh timer per call means separate impressions never cancel each other's
                // pending beacons.
                timer.start(convertTrackInfo(headerMap, temp));
            }
            //上报
            if (!CollectionsUtils.isEmpty(immediatelyUrls)) {
                NetUtils.asyncSimpleReport(headerMap, immediatelyUrls);
                Logger.d(TAG, "AdTrackManager do imp ", immediatelyUrls);
            }
        }
    }

    /**
     * 视频监播监播上报
     */
    public static void doVideoImp(AdObject adObject) {
        if (adObject == null //
                || adObject.getAd() == null //
                || adObject.getAd().isEmpty() //
                || adObject.getAd().get(0) == null) {
            return;
        }
        Ad ad = adObject.getAd().get(0);
        if (ad.getAllVideoImp() == null || ad.getAllVideoImp().isEmpty()) {
            return;
        }
        // Video impressions use the same delay-keyed split as ordinary impressions.
        doImp(generateHeader(ad), ad.getAllVideoImp()); // 上报
    }

    /**
     * 点击上报
     */
    public static void doClk(AdObject adObject) {
        if (adObject == null //
                || adObject.getAd() == null //
                || adObject.getAd().isEmpty() //
                || adObject.getAd().get(0) == null) {
            return;
        }
        Ad ad = adObject.getAd().get(0);
        if (ad.getClk() == null || ad.getClk().isEmpty()) {
            return;
        }
        // 上报
        NetUtils.asyncSimpleReport(generateHeader(ad), new ArrayList<>(ad.getClk()));
        Logger.d(TAG, "AdTrackManager do clk ", ad.getClk());
    }

    /**
     * Single Ad clk
     */
    public static void doClk(Ad ad) {
        // Same reporting as the AdObject variant, for callers that already hold a single Ad.
        if (null == ad || ad.getClk() == null || ad.getClk().isEmpty()) {
            return;
        }
        NetUtils.asyncSimpleReport(generateHeader(ad), new ArrayList<>(ad.getClk()));
        Logger.d(TAG, "AdTrackManager do clk ", ad.getClk());
    }

    /**
     * DP点击上报
     */
    public static void doDpClk(AdObject adObject) {
        if (adObject == null //
                || adObject.getAd() == null //
                || adObject.getAd().isEmpty() //
                || adObject.getAd().get(0) == null) {
            return;
        }
        Ad ad = adObject.getAd().get(0);
        if (ad.getDp_clk() == null || ad.getDp_clk().isEmpty()) {
            return;
        }
        // 上报
        NetUtils.asyncSimpleReport(generateHeader(ad), new ArrayList<>(ad.getDp_clk()));
        Logger.d(TAG, "AdTrackManager do clk ", ad.getDp_clk());
    }

    /**
     * Single Ad Dp_clk
     */
    public static void doDpClk(Ad ad) {
        if (null == ad || ad.getDp_clk() == null || ad.getDp_clk().isEmpty()) {
            return;
        }
        // 上报
        NetUtils.asyncSimpleReport(generateHeader(ad), new ArrayList<>(ad.getDp_clk()));
        Logger.d(TAG, "AdTrackManager do clk ", ad.getDp_clk());
    }
}
