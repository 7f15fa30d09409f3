/*
 * Answers by asking PackageManager for the package's info and treating a missing package as not
 * installed.
 */
package com.torvalia.ptgapi.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class AppInstallUti {

    private AppInstallUti() {
    }

    /**
     * Whether the package is installed on this device.
     */
    public static boolean checkApplication(Context context, String packageName) {
        // A null or empty name is false without asking PackageManager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
