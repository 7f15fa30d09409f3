/* Plain stand-in for the outside reward-video ad SDK, which is not served by any registry: see README. */
package com.tencent.tmsecure.dksdk.ad;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tmsecure.dksdk.util.DkAppDownloadListener;
import com.tmsdk.module.ad.StyleAdEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers loads from the entities that the host or a test put in, and records the reports that
 * it is given, as "onAdShow:" + the entity's unique key.
 */
public class DkTmAdManage {
    private static final List<StyleAdEntity> ENTITIES = new ArrayList<>();
    private static final List<String> REPORTS = new ArrayList<>();

    public DkTmAdManage(Context context, String imei) {
    }

    public static synchronized void putAdEntity(StyleAdEntity entity) {
        ENTITIES.add(entity);
    }

    public static synchronized void clear() {
        ENTITIES.clear();
        REPORTS.clear();
    }

    public static synchronized List<String> reports() {
        return new ArrayList<>(REPORTS);
    }

    public void loadTmAdById(String appKey, int adType, int count, DkAppDownloadListener listener) {
        List<StyleAdEntity> entities;
        synchronized (DkTmAdManage.class) {
            entities = new ArrayList<>(ENTITIES.subList(0, Math.min(count, ENTITIES.size())));
        }
        new Thread(() -> {
            if (TextUtils.isEmpty(appKey)) {
                listener.onLoadFail("-1", "app key is empty");
            } else if (entities.isEmpty()) {
                listener.onLoadEmpty("no ad for " + adType);
            } else {
                listener.onLoadSuccess(entities, "ok");
            }
        }).start();
    }

    public void onAdShow(StyleAdEntity entity) {
        record("onAdShow", entity);
    }

    public void onAdClick(StyleAdEntity entity) {
        record("onAdClick", entity);
    }

    public void onAdAppActive(StyleAdEntity entity) {
        record("onAdAppActive", entity);
    }

    public void onAdAppInstall(StyleAdEntity entity) {
        record("onAdAppInstall", entity);
    }

    public void onAdDownBegin(StyleAdEntity entity) {
        record("onAdDownBegin", entity);
    }

    public void onAdDownSucess(StyleAdEntity entity, String path) {
        record("onAdDownSucess", entity);
    }

    private static synchronized void record(String event, StyleAdEntity entity) {
        REPORTS.add(event + ":" + (entity == null ? null : entity.mUniqueKey));
    }
}
