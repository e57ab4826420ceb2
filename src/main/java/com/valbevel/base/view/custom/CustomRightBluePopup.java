/*
 * Builds the popup from pop_custom_right_blue. The constructors keep title, content and an
 * optional confirm label, and onCreate writes them into the views and binds the two buttons.
 * setOnConfirmClickListener supplies the callback run on confirm.
 */
package com.valbevel.base.view.custom;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BasePopupView;
import com.valbevel.base.R;

/**
 * A confirmation: an optional title, the question, Cancel and (on the right, in blue) the confirm
 * button, which closes the popup and tells the listener.
 */
public class CustomRightBluePopup extends BasePopupView {
    public interface OnConfirmClickListener {
        void onConfirmClick();
    }

    private final String title;
    private final String content;
    private final String confirmText;
    /**
     * Read when Confirm is tapped, not in onCreate, so it may be set before or after showing. If
     * it is null, Confirm just closes the popup.
     */
    private OnConfirmClickListener onConfirmClickListener;

    public CustomRightBluePopup(@NonNull Context context, String title, String content) {
        this(context, title, content, null);
    }

    public CustomRightBluePopup(@NonNull Context context, String title, String content, String confirmText) {
        super(context);
        this.title = title;
        this.content = content;
        this.confirmText = confirmText;
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_custom_right_blue;
    }

    @Override
    protected void onCreate() {
        TextView titleTv = findViewById(R.id.tvTitle);
        titleTv.setText(title);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the title row.
        titleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.tvContent)).setText(content);
        TextView confirmTv = findViewById(R.id.tvConfirm);
        // With no confirmText the button keeps the label from the layout.
        if (!TextUtils.isEmpty(confirmText)) {
            confirmTv.setText(confirmText);
        }
        findViewById(R.id.tvCancel).setOnClickListener(v -> dismiss());
        confirmTv.setOnClickListener(v -> {
            // Dismisses before calling the listener, so the listener runs after closing has begun.
            dismiss();
            if (onConfirmClickListener != null) {
                onConfirmClickListener.onConfirmClick();
            }
        });
    }
}
