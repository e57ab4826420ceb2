/*
 * A vertical LinearLayout that inflates its header and content areas into itself and toggles the
 * content when the header is tapped. All open state lives in the content view's visibility, and
 * setOpen is the one place that changes it; setOpen always notifies the listener, even when the
 * state does not change.
 */
package com.valbevel.im.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valbevel.im.chat.R;

/**
 * The bar over a group chat while a call goes on: its header (call mode, how many are in it)
 * opens and closes its content (who is in it, and join). The listener hears whether it is open.
 */
public class CallPanelView extends LinearLayout {
    public interface OnStatusChangeListener {
        void onStatusChange(boolean isOpen);
    }

    private final View headerLayout;
    private final View contentLayout;
    private OnStatusChangeListener listener;

    public CallPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_call_panel, this);
        headerLayout = findViewById(R.id.area_call_header);
        contentLayout = findViewById(R.id.area_call_content);
        // Any visibility other than VISIBLE, including INVISIBLE, counts as closed, so a tap then
        // opens the content.
        headerLayout.setOnClickListener(v -> setOpen(contentLayout.getVisibility() != VISIBLE));
    }

    public View getHeaderLayout() {
        return headerLayout;
    }

    /**
     * Callers fill these views themselves; setting the content's visibility directly bypasses
     * setOpen, and the listener is not told.
     */
    public View getContentLayout() {
        return contentLayout;
    }

    public void setStatusChangeListener(OnStatusChangeListener listener) {
        this.listener = listener;
    }

    /** Closes the content (at once, animate or not). */
    public void hide(boolean animate) {
        setOpen(false);
    }

    private void setOpen(boolean open) {
        contentLayout.setVisibility(open ? VISIBLE : GONE);
        if (listener != null) {
            listener.onStatusChange(open);
        }
    }
}
