/* Stand-in for the host ad SDK (com.torvalia.adsdk.lib), which is not in this repo: see README. */
package com.torvalia.adsdk.lib.interf;

import android.graphics.Bitmap;

import com.torvalia.adsdk.lib.model.PtgImage;

public interface PtgFeedAd extends PtgNativeAd {
    void setVideoAdListener(VideoAdListener listener);

    double getVideoDuration();

    PtgImage getVideoCoverImage();

    Bitmap getAdLogo();

    interface VideoAdListener {
    }
}
