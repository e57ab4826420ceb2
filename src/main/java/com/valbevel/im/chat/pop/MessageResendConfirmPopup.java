/*
 * A CustomRightBluePopup preset with the resend text and label; the caller attaches the resend
 * action through the base confirm listener.
 */
package com.valbevel.im.chat.pop;

import android.content.Context;

import androidx.annotation.NonNull;

import com.valbevel.base.view.custom.CustomRightBluePopup;
import com.valbevel.im.chat.R;

/** Asks before a failed message is sent again. */
public class MessageResendConfirmPopup extends CustomRightBluePopup {
    public MessageResendConfirmPopup(@NonNull Context context) {
        super(context, null, context.getString(R.string.chat_pop_resend_content), context.getString(R.string.chat_pop_resend));
    }
}
