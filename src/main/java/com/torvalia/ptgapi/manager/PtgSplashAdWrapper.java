/*
 * Builds one full-screen splash view for the first ad of a list and drives its life. getSplashView
 * makes the view lazily, and the first attach starts the image download. The image arriving while
 * the view is attached, or any attach after it arrived, counts as a show. The first show starts a
 * once-a-second countdown on the view's handler that ends in onAdTimeOver unless skip cancels it
 * first. The list and listeners are read only when the view is attached, shown or clicked, so set
 * them before that. Clicks report to PtgAdProxy and then open a deep link or landing page, or an
 * app or its download, by the ad's action.
 */
package com.torvalia.ptgapi.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalia.adsdk.lib.interf.PtgAppDownloadListener;
import com.torvalia.adsdk.lib.interf.PtgSplashAd;
import com.torvalia.adsdk.lib.model.Ad;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.provider.PtgAdNative;
import com.torvalia.ptgapi.PtgAdProxy;
import com.torvalia.ptgapi.utils.DownloadImageTask;
import com.torvalia.ptgapi.utils.DpUtil;
import com.torvalia.ptgapi.utils.Transformer;

import java.util.List;

/**
 * The splash view: the first ad's image filling the container, with its title and a skip control
 * that counts down 5 seconds. The image is loaded once the view is first attached; each attach after it has
 * loaded is a show.
 */
public class PtgSplashAdWrapper {
    /**
     * With 5 the skip label reads 5, 4, 3, 2, 1, and onAdTimeOver fires on the fifth tick, about
     * five seconds after the first show.
     */
    private static final int COUNTDOWN_SECONDS = 5;

    private final Activity mActivity;
    private final PtgAdNative.SplashAdListener mSplashAdListener;
    private AdSlot mAdSlot;
    private List<Ad> mAdList;
    private PtgAppDownloadListener mDownloadListener;
    private PtgSplashAd.AdInteractionListener mInteractionListener;

    private FrameLayout mSplashView;
    private ImageView mImageView;
    private TextView mSkipView;
    private TextView mTitleView;
    /**
     * Stops an attach that happens while the download is still running from starting a second
     * download.
     */
    private boolean mImageRequested = false;
    private boolean mImageLoaded = false;
    /**
     * -1 means the countdown has not started, and onShow starts it only from that value. It never
     * restarts once it has run out (0) or been cancelled by skip (still positive).
     */
    private int mSecondsLeft = -1;

    private final Runnable mCountdown = new Runnable() {
        @Override
        public void run() {
            // Decrement first: from 5, the ticks leave 4, 3, 2, 1 on the label, and the tick that
            // reaches 0 ends the ad instead of reposting.
            mSecondsLeft--;
            if (mSecondsLeft > 0) {
                mSkipView.setText("跳过 " + mSecondsLeft);
                // Posting on the splash view's own handler lets removeCallbacks on that same view
                // cancel the next tick.
                mSplashView.postDelayed(this, 1000);
            } else if (mInteractionListener != null) {
                mInteractionListener.onAdTimeOver();
            }
        }
    };

    public PtgSplashAdWrapper(Activity activity, PtgAdNative.SplashAdListener splashAdListener) {
        this.mActivity = activity;
        this.mSplashAdListener = splashAdListener;
    }

    public void setAdSlot(AdSlot adSlot) {
        this.mAdSlot = adSlot;
    }

    public void setAdList(List<Ad> adList) {
        this.mAdList = adList;
    }

    public void setDownloadListener(PtgAppDownloadListener downloadListener) {
        this.mDownloadListener = downloadListener;
    }

    public void setSplashInteractionListener(PtgSplashAd.AdInteractionListener listener) {
        this.mInteractionListener = listener;
    }

    public int getInteractionType() {
        // With no ad, -1 falls to Transformer's default branch and gives the unknown interaction
        // type.
        return Transformer.ptgInteractionType(getAd() == null ? -1 : getAd().getAction());
    }

    private Ad getAd() {
        // Only the first ad is ever used. A null or empty list gives null, which callers treat as
        // nothing to load or click.
        return mAdList == null || mAdList.isEmpty() ? null : mAdList.get(0);
    }

    public View getSplashView() {
        // Built once and cached, so every call returns the same view. Children are added as image,
        // title, skip, which fixes their indices at 0, 1 and 2.
        if (mSplashView == null) {
            mSplashView = new FrameLayout(mActivity);
            mSplashView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mImageView = new ImageView(mActivity);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAdClicked();
                }
            });
            mSplashView.addView(mImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            mTitleView = new TextView(mActivity);
            mTitleView.setTextColor(Color.WHITE);
            mTitleView.setBackgroundColor(0x99000000);
            mTitleView.setPadding(24, 12, 24, 12);
            mSplashView.addView(mTitleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

            mSkipView = new TextView(mActivity);
            mSkipView.setTextColor(Color.WHITE);
            mSkipView.setBackgroundColor(0x99000000);
            mSkipView.setPadding(24, 12, 24, 12);
            mSkipView.setText("跳过 " + COUNTDOWN_SECONDS);
            mSkipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancels a pending tick, so a running countdown stops here. A skip before the
                    // first show cancels nothing, and the countdown still starts at that show.
                    mSplashView.removeCallbacks(mCountdown);
                    if (mInteractionListener != null) {
                        mInteractionListener.onAdSkip();
                    }
                }
            });
            FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
            skipParams.setMargins(24, 24, 24, 24);
            mSplashView.addView(mSkipView, skipParams);

            mSplashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    // An attach after the image arrived is a repeated show. Before that, the first
                    // attach with an ad present sets the title and starts the only download. An
                    // attach with no ad does nothing, and a later attach tries again.
                    if (mImageLoaded) {
                        onShow();
                    } else if (!mImageRequested && getAd() != null) {
                        mImageRequested = true;
                        mTitleView.setText(getAd().getTitle());
                        loadImage(getAd().getSrc());
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                }
            });
        }
        return mSplashView;
    }

    private void loadImage(String url) {
        new DownloadImageTask(mActivity, new DownloadImageTask.DownloadDetailCallback() {
            @Override
            public void onLoad(final DownloadImageTask.DownloadDetail detail) {
                // DownloadImageTask calls back on its worker thread, so the views are touched only
                // after moving to the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onImageLoaded(detail.bitmap);
                    }
                });
            }

            @Override
            public void onError(final Exception e) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed image goes to the load listener, and no show or countdown
                        // follows.
                        mSplashAdListener.onError(50001, "开屏图片加载失败: " + e.getMessage());
                    }
                });
            }
        }).start(url);
    }

    private void onImageLoaded(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
        // The flag is set before the attach check, so if the view is not attached yet, its next
        // attach takes the show branch.
        mImageLoaded = true;
        if (mSplashView.isAttachedToWindow()) {
            onShow();
        }
    }

    /**
     * Tells the show; the countdown starts at the first one.
     */
    private void onShow() {
        if (mInteractionListener != null) {
            mInteractionListener.onAdShow(mSplashView, getInteractionType());
        }
        if (mSecondsLeft < 0) {
            mSecondsLeft = COUNTDOWN_SECONDS;
            mSplashView.postDelayed(mCountdown, 1000);
        }
    }

    private void onAdClicked() {
        Ad ad = getAd();
        if (ad == null) {
            return;
        }
        // Every click is reported to PtgAdProxy. Action 1 then opens the deep link or landing
        // page, 0 opens the app or downloads it, and any other action only reports.
        PtgAdProxy.onAdClicked(ad);
        if (ad.getAction() == 1) {
            DpUtil.checkDp(ad, mAdSlot, mActivity);
        } else if (ad.getAction() == 0) {
            DpUtil.checkDownload(ad, mAdSlot, mActivity, mDownloadListener);
        }
        if (mInteractionListener != null) {
            mInteractionListener.onAdClicked(mSplashView, getInteractionType());
        }
    }
}
