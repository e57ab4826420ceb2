/*
 * Routes the result of changing a chat's scheduled delete back to the chat screen: success makes
 * that screen re-check its setting, and failure shows a toast with the message for the error code.
 */
package com.valbevel.im.chat.activity;

import unnamed.ActionCallback;
import unnamed.ErrorCodes;
import unnamed.ToastHelper;

/**
 * The answer to a chat's scheduled-delete change: once set, the chat reads its state again;
 * a refusal is told to the user.
 */
public class ChatScheduleDeleteHandler implements ActionCallback {
    private final ChatActivity<?> activity;

    public ChatScheduleDeleteHandler(ChatActivity<?> activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.checkScheduleDelete();
    }

    @Override
    public void onFail(int code, String msg) {
        ToastHelper.showText(ErrorCodes.getInstance().getMessage(code, msg));
    }
}
