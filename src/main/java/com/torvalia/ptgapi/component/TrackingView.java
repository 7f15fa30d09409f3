package com.torvalia.ptgapi.component;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * A view of no size that tells when its container comes to be shown on screen: once each time it
 * turns from hidden to shown.
 */
public class TrackingView extends View {
    private ShowCallback mShowCallback;
    private boolean mShown = false;

    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            checkShow();
        }
    };

    public TrackingView(Context context) {
        super(context);
    }

    public void setShowCallback(ShowCallback showCallback) {
        this.mShowCallback = showCallback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        checkShow();
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        super.onDetachedFromWindow();
        mShown = false;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        checkShow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        checkShow();
    }

    private void checkShow() {
        boolean shown = isAttachedToWindow() && getWindowVisibility() == VISIBLE
                && getParent() instanceof View && ((View) getParent()).isShown()
                && ((View) getParent()).getGlobalVisibleRect(new Rect());
        if (shown && !mShown && mShowCallback != null) {
            mShowCallback.onShowSuccess();
        }
        mShown = shown;
    }

    public interface ShowCallback {
        void onShowSuccess();
    }
}
