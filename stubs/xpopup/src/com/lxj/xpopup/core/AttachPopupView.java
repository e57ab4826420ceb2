/*
 * Stand-in for XPopup's AttachPopupView (com.lxj.xpopup is not served from any repository): a
 * BasePopupView without a dimmed backdrop whose layout is placed just below its anchor view
 * (atView), moved by offsetX/offsetY and kept within the screen's width, or centred when it has
 * none. Only what the app's code uses.
 */
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

public abstract class AttachPopupView extends BasePopupView {
    public View atView;
    public int offsetX;
    public int offsetY;

    public AttachPopupView(@NonNull Context context) {
        super(context);
        hasShadowBg = false;
    }

    @Override
    public BasePopupView show() {
        super.show();
        if (atView != null && getChildCount() > 0 && getParent() != null) {
            int[] location = new int[2];
            atView.getLocationInWindow(location);
            View content = getChildAt(0);
            LayoutParams params = (LayoutParams) content.getLayoutParams();
            params.gravity = Gravity.TOP | Gravity.START;
            int width = ((View) getParent()).getWidth();
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            params.leftMargin = Math.max(0, Math.min(location[0] + offsetX, width - content.getMeasuredWidth()));
            // The layout always goes below the anchor here, even where the screen lacks room below
            // it. XPopup's AttachPopupView shows it above the anchor then.
            params.topMargin = location[1] + atView.getHeight() + offsetY;
            content.setLayoutParams(params);
        }
        return this;
    }
}
