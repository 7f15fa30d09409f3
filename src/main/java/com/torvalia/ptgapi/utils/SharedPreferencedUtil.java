/*
 * Each call opens the named file in private mode and reads or writes a single key.
 */
package com.torvalia.ptgapi.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value records in named SharedPreferences files; a missing string reads as "", a missing
 * long as 0.
 */
public class SharedPreferencedUtil {

    private SharedPreferencedUtil() {
    }

    private static SharedPreferences preferences(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String file, String key, String value) {
        // apply updates the in-memory copy at once and writes the file in the background, so a
        // read right after sees the new value.
        preferences(context, file).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String file, String key) {
        return preferences(context, file).getString(key, "");
    }

    public static void putLong(Context context, String file, String key, long value) {
        preferences(context, file).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String file, String key) {
        // A stored 0 and a missing key read the same.
        return preferences(context, file).getLong(key, 0);
    }
}
