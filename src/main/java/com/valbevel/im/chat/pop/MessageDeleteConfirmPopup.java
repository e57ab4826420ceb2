/*
 * A delete confirmation whose optional checkbox appears only when canDeleteBothSides, computed
 * once in the constructor, is true. Confirm dismisses the popup first and then reports the choice
 * to the listener, if one is set.
 */
package com.valbevel.im.chat.pop;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BasePopupView;
import com.valbevel.im.chat.R;

/**
 * Asks before messages are deleted. It offers deleting them for everyone too where the server
 * allows it: a sent message of the user's own, or any sent message for a group's admins and owner
 * (a batch counts as not the user's own). Confirming tells the listener whether that was ticked.
 */
public class MessageDeleteConfirmPopup extends BasePopupView {
    public interface OnConfirmClickListener {
        void onConfirmClick(boolean bothSides);
    }

    private final boolean canDeleteBothSides;
    private OnConfirmClickListener onConfirmClickListener;

    public MessageDeleteConfirmPopup(@NonNull Context context, boolean sent) {
        // With isMeSend and isGroup both false, canDeleteBothSides is always false, so the
        // checkbox never shows.
        this(context, sent, false, false, 0);
    }

    public MessageDeleteConfirmPopup(@NonNull Context context, boolean sent, boolean isGroup, int groupRole) {
        // isMeSend is fixed at false here, so only a positive groupRole in a group can show the
        // checkbox.
        this(context, sent, false, isGroup, groupRole);
    }

    public MessageDeleteConfirmPopup(@NonNull Context context, boolean sent, boolean isMeSend, boolean isGroup, int groupRole) {
        super(context);
        // && binds tighter than ||, so this reads sent && (isMeSend || (isGroup && groupRole >
        // 0)). For example, sent, not own, group, role 1 gives true; the same with role 0 gives
        // false; unsent gives false whatever else holds.
        canDeleteBothSides = sent && (isMeSend || isGroup && groupRole > 0);
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_message_delete_confirm;
    }

    @Override
    protected void onCreate() {
        CheckBox bothSidesCb = findViewById(R.id.cb_both_sides);
        bothSidesCb.setVisibility(canDeleteBothSides ? View.VISIBLE : View.GONE);
        findViewById(R.id.tvCancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tvConfirm).setOnClickListener(v -> {
            dismiss();
            if (onConfirmClickListener != null) {
                // The box is ignored unless canDeleteBothSides, so a hidden checkbox never reports
                // true.
                onConfirmClickListener.onConfirmClick(canDeleteBothSides && bothSidesCb.isChecked());
            }
        });
    }
}
