/*
 * Stand-in for XPopup's BubbleAttachPopupView (com.lxj.xpopup is not served from any repository):
 * an AttachPopupView whose layout sits on a bubble of the given colour. The arrow is not drawn;
 * its size setters are there for the callers' chain. Only what the app's code uses.
 */
package com.lxj.xpopup.core;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class BubbleAttachPopupView extends AttachPopupView {
    private int bubbleBgColor;

    public BubbleAttachPopupView(@NonNull Context context) {
        super(context);
    }

    public BubbleAttachPopupView setBubbleBgColor(int color) {
        bubbleBgColor = color;
        return this;
    }

    public BubbleAttachPopupView setArrowHeight(int height) {
        return this;
    }

    public BubbleAttachPopupView setArrowWidth(int width) {
        return this;
    }

    @Override
    public BasePopupView show() {
        super.show();
        if (bubbleBgColor != 0 && getChildCount() > 0) {
            // Only the layout's plain rectangle takes the colour. XPopup paints it as a bubble
            // shape with an arrow.
            getChildAt(0).setBackgroundColor(bubbleBgColor);
        }
        return this;
    }
}
