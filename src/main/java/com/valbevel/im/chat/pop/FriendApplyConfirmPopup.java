/*
 * A CustomRightBluePopup preset with the friend-request text and label. setOnConfirm wraps a plain
 * Runnable as the base confirm callback and returns this for chaining.
 */
package com.valbevel.im.chat.pop;

import android.content.Context;

import androidx.annotation.NonNull;

import com.valbevel.base.view.custom.CustomRightBluePopup;
import com.valbevel.im.chat.R;

/** Asks before a friend request goes to the chat's peer. */
public class FriendApplyConfirmPopup extends CustomRightBluePopup {
    public FriendApplyConfirmPopup(@NonNull Context context) {
        super(context, null, context.getString(R.string.chat_pop_friend_apply_content), context.getString(R.string.chat_pop_friend_apply));
    }

    public FriendApplyConfirmPopup setOnConfirm(Runnable onConfirm) {
        // onConfirm::run is bound at once, so a null Runnable throws here.
        setOnConfirmClickListener(onConfirm::run);
        return this;
    }
}
