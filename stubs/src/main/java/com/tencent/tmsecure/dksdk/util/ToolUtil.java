/* Plain stand-in for the outside reward-video ad SDK, which is not served by any registry: see README. */
package com.tencent.tmsecure.dksdk.util;

import android.content.Context;
import android.provider.Settings;

public class ToolUtil {

    /** The stand-in answers the device's ANDROID_ID. */
    public static String getIMEI(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
