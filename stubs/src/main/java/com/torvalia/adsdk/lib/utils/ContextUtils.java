/* Stand-in for the host ad SDK (com.torvalia.adsdk.lib), which is not in this repo: see README. */
package com.torvalia.adsdk.lib.utils;

import android.app.Application;
import android.content.Context;

public class ContextUtils {

    public static Application getApplication(Context context) {
        return (Application) context.getApplicationContext();
    }
}
