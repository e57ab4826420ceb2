/*
 * Receives the result of closing a group notice: a failure becomes a toast with the ErrorCodes
 * text, and success sets read status 1 on the activity's current notice.
 */
package com.valbevel.im.chat.activity;

import unnamed.ErrorCodes;
import unnamed.ActionCallback;
import unnamed.ToastHelper;

public class GroupNoticeCloseCallback implements ActionCallback {
    private final GroupChatActivity activity;

    public GroupNoticeCloseCallback(GroupChatActivity groupChatActivity) {
        this.activity = groupChatActivity;
    }

    @Override
    public void onFail(int errno, String reason) {
        ToastHelper.showText(ErrorCodes.getInstance().getMessage(errno, reason));
    }

    @Override
    public void onSuccess() {
        activity.groupEntity.getGroupNotice().setReadStatus(1);
    }
}
