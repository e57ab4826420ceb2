package com.valbevel.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BasePopupView;
import com.valbevel.base.R;

/**
 * A notice the user can only acknowledge: an optional title, the text and one confirm button,
 * which closes the popup and tells the listener. setContent swaps the text, also while it shows.
 */
public class TipsPopup extends BasePopupView {
    public interface OnConfirmClickListener {
        void onConfirmClick();
    }

    private final String title;
    private String content;
    private OnConfirmClickListener onConfirmClickListener;

    public TipsPopup(@NonNull Context context, String title, String content) {
        super(context);
        this.title = title;
        this.content = content;
    }

    public void setContent(String content) {
        this.content = content;
        TextView contentTv = findViewById(R.id.tvContent);
        if (contentTv != null) {
            contentTv.setText(content);
        }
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
        titleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.tvContent)).setText(content);
        findViewById(R.id.tvCancel).setVisibility(View.GONE);
        findViewById(R.id.tvConfirm).setOnClickListener(v -> {
            dismiss();
            if (onConfirmClickListener != null) {
                onConfirmClickListener.onConfirmClick();
            }
        });
    }
}
