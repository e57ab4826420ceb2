/*
 * Stand-in for XPopup's AttachPopupView (com.lxj.xpopup is not served from any repository): a
 * BasePopupView without a dimmed backdrop whose layout is placed just below its anchor view
 * (atView), moved by offsetX/offsetY, or centred when it has none. Only what the app's code uses.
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
        if (atView != null && getChildCount() > 0) {
            int[] location = new int[2];
            atView.getLocationInWindow(location);
            View content = getChildAt(0);
            LayoutParams params = (LayoutParams) content.getLayoutParams();
            params.gravity = Gravity.TOP | Gravity.START;
            params.leftMargin = location[0] + offsetX;
            params.topMargin = location[1] + atView.getHeight() + offsetY;
            content.setLayoutParams(params);
        }
        return this;
    }
}
