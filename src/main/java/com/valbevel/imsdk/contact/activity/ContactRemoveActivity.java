/*
 * Reuses the member picker of GroupContactActivity and changes only four things: the extras it
 * reads, the title, which members are offered, and what confirm does.
 */
package com.valbevel.imsdk.contact.activity;

import android.view.View;

import com.valbevel.imsdk.netty.model.GroupMember;

import java.util.ArrayList;
import java.util.List;

import cn.valbevel.im.R;
import unnamed.CallManager;

/**
 * Picks members of the group "mChatId" to invite to a group call ("isGroupCallVideo": video or
 * voice), leaving out "invitedContactIds"; confirming starts the call and closes the screen.
 */
public class ContactRemoveActivity extends GroupContactActivity {
    private boolean video;
    private List<String> invited;

    @Override
    @SuppressWarnings("unchecked")
    public void initView() {
        // These extras are read before super.initView, because that call asks titleRes for the
        // title and video must already be set.
        video = getIntent().getBooleanExtra("isGroupCallVideo", false);
        invited = (List<String>) getIntent().getSerializableExtra("invitedContactIds");
        super.initView();
    }

    @Override
    protected int titleRes() {
        return video ? R.string.chat_call_invite_video : R.string.chat_call_invite_voice;
    }

    @Override
    protected boolean offers(GroupMember member) {
        // Without an invited list every member is offered; otherwise uids already invited are
        // hidden.
        return invited == null || !invited.contains(member.getUserUid());
    }

    @Override
    protected void confirm(View view) {
        if (!picked.isEmpty()) {
            // The copy keeps the order of the picks. done closes the screen with RESULT_OK if its
            // onSuccess is called.
            CallManager.getInstance().startGroupCall(chatId, video, new ArrayList<>(picked), done);
        }
    }
}
