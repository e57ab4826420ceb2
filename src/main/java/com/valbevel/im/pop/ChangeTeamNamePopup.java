/*
 * A popup built on the XPopup base class. It inflates its layout, fills the field with the current
 * name when created, and closes on either button. Only Confirm reports the name, and it does so
 * after the popup is dismissed.
 */
package com.valbevel.im.pop;

import android.content.Context;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BasePopupView;

import cn.valbevel.im.R;

/**
 * Edits a team's name: the current name in a text field; Confirm closes the popup and hands the
 * new name to the listener.
 */
public class ChangeTeamNamePopup extends BasePopupView {
    public interface OnConfirmClickListener {
        void onConfirmClick(String newName);
    }

    private final String currentName;
    private OnConfirmClickListener onConfirmClickListener;

    public ChangeTeamNamePopup(@NonNull Context context, String currentName) {
        super(context);
        this.currentName = currentName;
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_change_team_name;
    }

    @Override
    protected void onCreate() {
        EditText nameEt = findViewById(R.id.etName);
        nameEt.setText(currentName);
        // Cancel just closes the popup; the listener never hears of it.
        findViewById(R.id.tvCancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tvConfirm).setOnClickListener(v -> {
            dismiss();
            if (onConfirmClickListener != null) {
                // The text is trimmed at click time. A blank field gives an empty string, which is
                // passed on unchecked. With no listener set, Confirm only closes the popup.
                onConfirmClickListener.onConfirmClick(nameEt.getText().toString().trim());
            }
        });
    }
}
