/*
 * A CustomRightBluePopup preset with the withdraw text, reusing the withdraw menu entry's string
 * as its confirm label; the caller supplies the action through the base class.
 */
package com.valbevel.im.chat.pop;

import android.content.Context;

import androidx.annotation.NonNull;

import com.valbevel.base.view.custom.CustomRightBluePopup;
import com.valbevel.im.chat.R;

/** Asks before a sent message is withdrawn. */
public class MessageWithdrawConfirmPopup extends CustomRightBluePopup {
    public MessageWithdrawConfirmPopup(@NonNull Context context) {
        super(context, null, context.getString(R.string.chat_pop_withdraw_content), context.getString(R.string.chat_message_menu_withdraw));
    }
}
