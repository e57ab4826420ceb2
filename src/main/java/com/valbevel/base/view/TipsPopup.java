/*
 * Reuses CustomRightBluePopup's layout and binding, then hides its Cancel button so the confirm
 * button is the only way out.
 */
package com.valbevel.base.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valbevel.base.R;
import com.valbevel.base.view.custom.CustomRightBluePopup;

/**
 * A notice the user can only acknowledge: an optional title, the text and the confirm button,
 * which closes it and tells the listener. setContent swaps the text of the popup on show.
 */
public class TipsPopup extends CustomRightBluePopup {
    public TipsPopup(@NonNull Context context, String title, String content) {
        super(context, title, content);
    }

    /**
     * The constructor's text is written into the view in onCreate, so call this after the popup is
     * created. A call that finds no view does nothing.
     */
    public void setContent(String content) {
        TextView contentTv = findViewById(R.id.tvContent);
        if (contentTv != null) {
            contentTv.setText(content);
        }
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Runs after super.onCreate has bound every view, so hiding Cancel is the last word on its
        // visibility.
        findViewById(R.id.tvCancel).setVisibility(View.GONE);
    }
}
