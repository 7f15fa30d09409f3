package com.torvalia.ptgapi.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torvalia.adsdk.lib.interf.PtgAppDownloadListener;
import com.torvalia.adsdk.lib.model.Ad;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.utils.Logger;
import com.torvalia.ptgapi.tracking.PtgTrackManager;

/**
 * What a click on an ad does: open its deep link or landing page, or its app or the app's
 * download.
 */
public class DpUtil {

    private DpUtil() {
    }

    /**
     * Opens the deep link when an app can handle it, and reports that; otherwise the landing page.
     */
    public static void checkDp(Ad ad, AdSlot adSlot, Context context) {
        // Without a deep link, or with one no installed app can handle, the landing page opens
        // instead.
        if (!TextUtils.isEmpty(ad.getDp_url())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getDp_url()));
            // Only a deep link that resolves is started, so an unhandled one never reaches
            // startActivity.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                start(context, intent);
                // Only the deep-link path reports a click here; the landing-page path reports
                // nothing.
                PtgTrackManager.doDpClk(ad);
                return;
            }
        }
        if (!TextUtils.isEmpty(ad.getUrl())) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getUrl())));
        }
    }

    /**
     * Opens the app when it is installed; otherwise downloads it.
     */
    public static void checkDownload(Ad ad, AdSlot adSlot, Context context, PtgAppDownloadListener listener) {
        if (AppInstallUti.checkApplication(context, ad.getPkg_name())) {
            // An installed app may have no launch intent; then nothing opens, and the return below
            // still skips the download.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(ad.getPkg_name());
            if (intent != null) {
                start(context, intent);
            }
            return;
        }
        // The file is named after the package, e.g. "tiles" becomes "tiles.apk".
        DownloadUtils.download(ad.getApp_name(), ad.getDownload_url(), ad.getPkg_name() + ".apk");
    }

    private static void start(Context context, Intent intent) {
        // The context need not be an Activity, and starting an activity from any other context
        // requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A failed start is logged and never thrown to the caller.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e("can't open " + intent.getData() + ": " + e.getMessage());
        }
    }
}
