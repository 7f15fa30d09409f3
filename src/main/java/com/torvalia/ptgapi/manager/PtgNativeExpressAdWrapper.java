package com.torvalia.ptgapi.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalia.adsdk.lib.interf.PtgAdDislike;
import com.torvalia.adsdk.lib.interf.PtgAppDownloadListener;
import com.torvalia.adsdk.lib.interf.PtgNativeExpressAd;
import com.torvalia.adsdk.lib.model.Ad;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.utils.ThreadUtils;
import com.torvalia.ptgapi.PtgAdProxy;
import com.torvalia.ptgapi.component.TrackingView;
import com.torvalia.ptgapi.constants.AdParseConstant;
import com.torvalia.ptgapi.utils.DownloadImageTask;
import com.torvalia.ptgapi.utils.DpUtil;
import com.torvalia.ptgapi.utils.Transformer;

/**
 * Renders an express ad by its express style. A banner is the ad's image, its title and a close
 * control, in a view built in code.
 */
public class PtgNativeExpressAdWrapper {
    private final Context mContext;
    private AdSlot mAdSlot;
    private Ad mAd;
    private PtgAppDownloadListener mDownloadListener;
    private PtgAdDislike.DislikeInteractionCallback mDislikeCallback;
    private PtgNativeExpressAd.ExpressAdInteractionListener mListener;
    private LinearLayout mExpressView;

    public PtgNativeExpressAdWrapper(Context context) {
        this.mContext = context;
    }

    public void setAdSlot(AdSlot adSlot) {
        this.mAdSlot = adSlot;
    }

    public void setAd(Ad ad) {
        this.mAd = ad;
    }

    public void setDownloadListener(PtgAppDownloadListener downloadListener) {
        this.mDownloadListener = downloadListener;
    }

    public void setDislikeCallback(Activity activity, PtgAdDislike.DislikeInteractionCallback callback) {
        this.mDislikeCallback = callback;
    }

    /**
     * Takes either listener type; an AdInteractionListener also hears onAdDismiss.
     */
    public void setExpressInteractionListener(PtgNativeExpressAd.ExpressAdInteractionListener listener) {
        this.mListener = listener;
    }

    public View getExpressAdView() {
        return mExpressView;
    }

    public int getInteractionType() {
        return Transformer.ptgInteractionType(mAd == null ? -1 : mAd.getAction());
    }

    public void render() {
        // A missing ad and any non-banner style both fail with code 50002, and no view is built.
        if (mAd == null || mAd.getExpressStyle() != AdParseConstant.AD_BANNER) {
            if (mListener != null) {
                mListener.onRenderFail(null, "unsupported express style", 50002);
            }
            return;
        }
        mExpressView = new LinearLayout(mContext);
        mExpressView.setOrientation(LinearLayout.HORIZONTAL);
        mExpressView.setGravity(Gravity.CENTER_VERTICAL);
        mExpressView.setBackgroundColor(Color.WHITE);
        final ImageView imageView = new ImageView(mContext);
        // Sizes and padding are in pixels, as LayoutParams and setPadding take them.
        mExpressView.addView(imageView, new LinearLayout.LayoutParams(240, 120));
        TextView titleView = new TextView(mContext);
        titleView.setTextColor(Color.BLACK);
        titleView.setText(mAd.getTitle());
        // A width of 0 with weight 1 lets the title take the space left between the image and the
        // close control.
        mExpressView.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView closeView = new TextView(mContext);
        closeView.setTextColor(Color.DKGRAY);
        closeView.setPadding(24, 12, 24, 12);
        closeView.setText("关闭");
        // The close control has its own click listener, so a tap on it does not also count as an
        // ad click.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClose();
            }
        });
        mExpressView.addView(closeView);
        mExpressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAdClicked();
            }
        });

        // Kept in a final local so an image failure reports the view built by this render, even if
        // a later render has replaced mExpressView.
        final View expressView = mExpressView;
        // The image loads asynchronously. Render success or failure reaches the listener only
        // after it, on the main thread.
        new DownloadImageTask(mContext, new DownloadImageTask.DownloadDetailCallback() {
            @Override
            public void onLoad(final DownloadImageTask.DownloadDetail detail) {
                ThreadUtils.runMain(new Runnable() {
                    @Override
                    public void run() {
                        onRenderSuccess(imageView, detail.bitmap);
                    }
                });
            }

            @Override
            public void onError(final Exception e) {
                ThreadUtils.runMain(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onRenderFail(expressView, "banner image failed: " + e.getMessage(), 50001);
                        }
                    }
                });
            }
        }).start(mAd.getSrc());
    }

    /**
     * Shows the image, then reports each show of the banner through a TrackingView.
     */
    private void onRenderSuccess(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        TrackingView trackingView = new TrackingView(mContext);
        trackingView.setShowCallback(new TrackingView.ShowCallback() {
            @Override
            public void onShowSuccess() {
                if (mListener != null) {
                    mListener.onAdShow(mExpressView, getInteractionType());
                }
            }
        });
        // The tracking view is added only once the image has loaded, so a banner whose image
        // failed never reports a show.
        mExpressView.addView(trackingView);
        if (mListener != null) {
            // The size reported is the bitmap's, not the view's. A 600 by 300 bitmap reports 600
            // and 300, though the image view is 240 by 120.
            mListener.onRenderSuccess(mExpressView, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    private void onAdClicked() {
        // Every click is recorded before routing, whatever the action, unlike the feed ad, which
        // records only actions 0 and 1.
        PtgAdProxy.onAdClicked(mAd);
        if (mAd.getAction() == 1) {
            DpUtil.checkDp(mAd, mAdSlot, mContext);
        } else if (mAd.getAction() == 0) {
            DpUtil.checkDownload(mAd, mAdSlot, mContext, mDownloadListener);
        }
        if (mListener != null) {
            mListener.onAdClicked(mExpressView, getInteractionType());
        }
    }

    private void onClose() {
        if (mDislikeCallback != null) {
            // The dislike callback is told first, with index 0 and the close label; dismiss
            // follows only for an AdInteractionListener.
            mDislikeCallback.onSelected(0, "关闭");
        }
        if (mListener instanceof PtgNativeExpressAd.AdInteractionListener) {
            ((PtgNativeExpressAd.AdInteractionListener) mListener).onAdDismiss();
        }
    }
}
