/* Stand-in for the host ad SDK (com.torvalia.adsdk.lib), which is not in this repo: see README. */
package com.torvalia.adsdk.lib.utils;

import android.util.Log;

import java.util.Arrays;

public class Logger {
    private static final String TAG = "PtgAd";

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void d(String tag, Object... message) {
        Log.d(tag, Arrays.deepToString(message));
    }
}
