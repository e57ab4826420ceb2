/*
 * A CustomRightBluePopup preset with only a content string. Unlike the other presets it passes no
 * confirm label, and the caller sets the confirm action through the base class.
 */
package com.valbevel.im.chat.pop;

import android.content.Context;

import androidx.annotation.NonNull;

import com.valbevel.base.view.custom.CustomRightBluePopup;
import com.valbevel.im.chat.R;

/** Says that some selected messages cannot be forwarded; confirming forwards the others. */
public class ForwardHasNotSupportTipsPopup extends CustomRightBluePopup {
    public ForwardHasNotSupportTipsPopup(@NonNull Context context) {
        super(context, null, context.getString(R.string.chat_pop_forward_not_support));
    }
}
