/*
 * A TipsPopup with no title text and the caller's content; the leave action is attached through
 * TipsPopup.
 */
package com.valbevel.im.chat.pop;

import android.content.Context;

import androidx.annotation.NonNull;

import com.valbevel.base.view.TipsPopup;

/** Tells the user they must leave the chat (the reason in content); confirming leaves it. */
public class QuitTipsPopup extends TipsPopup {
    public QuitTipsPopup(@NonNull Context context, String content) {
        super(context, "", content);
    }
}
