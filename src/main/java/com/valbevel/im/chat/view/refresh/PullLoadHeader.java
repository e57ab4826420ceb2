/*
 * Provides a pull-to-refresh header for the scwang refresh layout that shows a spinning
 * LoadingDrawable in an ImageView, which the constructor inflates from a layout. The refresh
 * layout drives it through the RefreshHeader callbacks. Entering a pull, release or refreshing
 * state starts the drawable, onFinish stops it, and onMoving scales the icon with the drag
 * progress. The imageView and loadingDrawable are created once in the constructor, and every
 * callback that touches them assumes they exist.
 */
package com.valbevel.im.chat.view.refresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valbevel.im.chat.R;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import unnamed.LoadingDrawable;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

@SuppressLint("RestrictedApi")
public class PullLoadHeader extends LinearLayout implements RefreshHeader {
    public ImageView imageView;
    public LoadingDrawable loadingDrawable;

    public PullLoadHeader(@NonNull Context context) {
        this(context, null, 0);
    }

    public PullLoadHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullLoadHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root attaches the layout's children to this LinearLayout, so
        // the returned view is this header itself and the lookup searches its children.
        View headerView = View.inflate(context, R.layout.header_pull_load, this);
        imageView = headerView.findViewById(R.id.iv_refresh_header);

        loadingDrawable = new LoadingDrawable();
        // An opaque mid-gray in ARGB form.
        loadingDrawable.setColor(0xff666666);

        imageView.setImageDrawable(loadingDrawable);
    }


    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Only these three states start the animation, and other states leave it as it is.
        // Stopping happens only in onFinish, so the drawable keeps spinning from the first pull
        // until the refresh finishes.
        switch (newState) {
            case PullDownToRefresh:
            case ReleaseToRefresh:
            case Refreshing: {

                loadingDrawable.start();
                break;
            }

            default: {
                break;
            }
        }
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {

        // Returning 0 asks the layout for no extra display time after the refresh ends.
        loadingDrawable.stop();

        return 0;
    }

    @Override
    public void setPrimaryColors(int... colors) {
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        // percent is the pulled offset relative to the header height. At half height (0.5) the
        // icon is drawn at half size. Once percent reaches 1 the scale is left at the last value
        // set below 1.
        if (percent < 1) {
            imageView.setScaleX(percent);
            imageView.setScaleY(percent);
        }
    }
    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Scale tells the layout to resize the header as it is pulled instead of translating it.
        return SpinnerStyle.Scale;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public boolean autoOpen(int duration, float dragRate, boolean animationOnly) {
        // Returning false tells the layout that this header does not run an automatic open itself.
        return false;
    }
}
