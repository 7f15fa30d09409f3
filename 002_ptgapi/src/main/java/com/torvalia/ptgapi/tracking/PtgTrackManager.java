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
 *
 * 广告轮询事件上传管理类
 */
public class PtgTrackManager {

    private static final String TAG = "PTG_AD_LOG";


    /**
     * Turns the delay-keyed link map into timer entries; returns an empty list for a null or empty
     * map.
     */
    private static List<AdTrackTimer.TrackInfo> coverTrackInfo(Map<String,List<String>> impInfo) {
        List<AdTrackTimer.TrackInfo> newImpInfo = new ArrayList<>();
        if (!CollectionsUtils.isEmpty(impInfo)){
            for (Map.Entry<String, List<String>> info : impInfo.entrySet()) {
                // Keys that are not all digits are skipped, so their links are never reported. An
                // empty key passes isDigitsOnly and would make Long.valueOf throw.
                if (info !=null && TextUtils.isDigitsOnly(info.getKey())) {
                    AdTrackTimer.TrackInfo trackInfo = new AdTrackTimer.TrackInfo();
                    // The key text becomes the delay, e.g. "3000" gives delayTime 3000.
                    trackInfo.delayTime = Long.valueOf(info.getKey());
                    trackInfo.urls = info.getValue();
                    newImpInfo.add(trackInfo);
                }
            }
        }
        return newImpInfo;
    }
    /**
     * 上报广告展示数据
     */
    public static  void doImp(AdObject adObject){
        if (adObject !=null && adObject.getAd() !=null && !adObject.getAd().isEmpty()){
            // Only the first ad in the response is reported; any others are ignored.
            Ad ad = adObject.getAd().get(0);
            if (ad!=null && ad.getAllImp()!=null && !ad.getAllImp().isEmpty()){
                doImp(generateHeader(ad),ad.getAllImp());
            }
        }
    }

    /**
     *
     * 构建请求头
     */
    private static HashMap<String,String> generateHeader(Ad ad) {
        HashMap<String,String> headerMap = new HashMap<>();
        // The header map stays empty when the ad has no UA, so reports then go out without a
        // User-Agent header.
        if (ad !=null && !TextUtils.isEmpty(ad.getUa())) {
            headerMap.put("User-Agent", CommonUtil.encodingUTF8(ad.getUa()));
        }
        return headerMap;
    }

    /**
     * 上报曝光监测地址
     *
     * @param headerMap 请求头信息
     * @param impInfo 曝光事件监测链接，map的key代表曝光事件生效的延迟时间，key为"0"的链接立即上报
     */
    private static void doImp(Map<String,String> headerMap,Map<String,List<String>> impInfo){
        if (!CollectionsUtils.isEmpty(impInfo)){
            // Work on a copy so removing the "0" entry leaves the ad's own map unchanged.
            Map<String, List<String>> copyImpInfo = new HashMap<>(impInfo);
            // Links under key "0" are reported at once; every other key goes to the timer, keyed
            // by its delay.
            List<String> urls = copyImpInfo.remove("0");
            // A new AdTrackTimer is started per call, and only when delayed links exist.
            if (!copyImpInfo.isEmpty()) {
                AdTrackTimer timer = new AdTrackTimer();
                timer.start(coverTrackInfo(copyImpInfo));
            }
            if (!CollectionsUtils.isEmpty(urls)) {
                NetUtils.asyncSimpleReport(headerMap,urls);
                Logger.d(TAG, "AdTrackManager do imp ", urls);
            }
        }
    }

    /**
     * 上报视频曝光数据
     */
    public static  void doVideoImp(AdObject adObject){
        if (adObject !=null && adObject.getAd() !=null && !adObject.getAd().isEmpty()){
            Ad ad = adObject.getAd().get(0);
            if (ad!=null && ad.getAllVideoImp()!=null && !ad.getAllVideoImp().isEmpty()){
                doImp(generateHeader(ad),ad.getAllVideoImp());
            }
        }
    }

    /**
     * 上报点击曝光监测地址
     *
     * @param adObject ad请求返回的数据实体
     */
    public static void doClk(AdObject adObject){
        if (adObject !=null && adObject.getAd() !=null && !adObject.getAd().isEmpty()){
            Ad ad = adObject.getAd().get(0);
            if (ad != null && ad.getClk()!=null && !ad.getClk().isEmpty()) {
                // The click links are copied into a new list before being handed to the async
                // report.
                NetUtils.asyncSimpleReport(generateHeader(ad),new ArrayList<>(ad.getClk()));
                Logger.d(TAG, "AdTrackManager do clk ", ad.getClk());
            }
        }
    }

    /**
     *
     * 上报点击曝光监测地址，上报时请求头带广告的UA
     *
     * @param adObject ad请求返回的数据实体
     */
    public static void doDpClk(AdObject adObject){
        if (adObject !=null && adObject.getAd() !=null && !adObject.getAd().isEmpty()){
            Ad ad = adObject.getAd().get(0);
            if (ad != null && ad.getDp_clk()!=null && !ad.getDp_clk().isEmpty()) {
                NetUtils.asyncSimpleReport(generateHeader(ad),new ArrayList<>(ad.getDp_clk()));
                Logger.d(TAG, "AdTrackManager do clk ", ad.getDp_clk());
            }
        }
    }


    /**
     *
     * 上报点击曝光监测地址，上报时请求头带广告的UA
     *
     * @param ad ad请求返回的数据实体
     */
    public static void doDpClk(Ad ad) {
        if (ad != null && ad.getDp_clk()!= null && !ad.getDp_clk().isEmpty()) {
            NetUtils.asyncSimpleReport(generateHeader(ad), new ArrayList<>(ad.getDp_clk()));
            Logger.d(TAG, "AdTrackManager do clk ", ad.getDp_clk());
        }
    }


}
