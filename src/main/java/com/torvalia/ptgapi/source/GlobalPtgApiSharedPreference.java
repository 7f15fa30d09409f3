/*
 * Static helpers that keep values in one named preferences file through SharedPreferencedUtil,
 * using the context from PtgAdSdk.getContext(); the public methods record and read back the slot
 * ids of the last splash request.
 */
package com.torvalia.ptgapi.source;

import android.text.TextUtils;

import com.torvalia.adsdk.lib.PtgAdSdk;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.ptgapi.utils.SharedPreferencedUtil;

public class GlobalPtgApiSharedPreference {
    private static final String GLOBAL_CONFIG_FILE_NAME = "global_ptg_config_file";

    private static void putString(String key, String value) {
        SharedPreferencedUtil.putString(PtgAdSdk.getContext(), GLOBAL_CONFIG_FILE_NAME, key, value);
    }

    private static String getString(String key) {
        return SharedPreferencedUtil.getString(PtgAdSdk.getContext(), GLOBAL_CONFIG_FILE_NAME, key);
    }

    private static void putLong(String key, long value) {
        SharedPreferencedUtil.putLong(PtgAdSdk.getContext(), GLOBAL_CONFIG_FILE_NAME, key, value);
    }

    private static long getLong(String key) {
        return SharedPreferencedUtil.getLong(PtgAdSdk.getContext(), GLOBAL_CONFIG_FILE_NAME, key);
    }

    public static void recordSplashLoad(AdSlot adSlot) {
        // Both ids are written only when both are non-empty; otherwise nothing is written and any
        // earlier pair remains.
        if (!TextUtils.isEmpty(adSlot.getPtgSlotID()) && !TextUtils.isEmpty(adSlot.getCodeId())) {
            putString("last_request_splash_slot_id", adSlot.getPtgSlotID());
            putString("last_request_splash_consumer_slot_id", adSlot.getCodeId());
        }
    }

    /**
     * Reads the key recordSplashLoad fills from getPtgSlotID; the consumer getter below reads the
     * one filled from getCodeId.
     */
    public static String getLastRequestSplashSlotId() {
        return getString("last_request_splash_slot_id");
    }

    public static String getLastRequestSplashConsumerSlotId() {
        return getString("last_request_splash_consumer_slot_id");
    }

}
