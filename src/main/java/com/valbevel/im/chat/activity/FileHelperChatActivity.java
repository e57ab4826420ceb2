/*
 * Runs the file-helper conversation on top of the shared ChatActivity as a one-to-one chat, with
 * calling, the link area and the avatar menu switched off. It overrides the base hooks for recall,
 * deletion, forwarding, settings and profile opening. Results from the settings and contact
 * screens come back through two launchers registered at construction. A showFileHelper bus event
 * closes the chat unless DebugConfig.isDebug is set. startChat and startChatWithPosition build the
 * launching intent, and only the second adds the position extras.
 */
package com.valbevel.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.valbevel.im.chat.databinding.ActivityChatBinding;
import com.valbevel.im.chat.pop.MessageDeleteConfirmPopup;
import com.valbevel.imsdk.netty.model.MsgBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.CurrentUser;
import unnamed.DebugConfig;
import unnamed.FileMsgUtils;
import unnamed.IntentRouter;
import unnamed.PopupBuilder;

public class FileHelperChatActivity extends ChatActivity<ActivityChatBinding> {



    @Override
    public void initView() {
        // Both flags are assigned before super.initView, so anything the base setup reads from
        // them already holds the file-helper values.
        isGroup = false;
        linkAreaVisible = false;
        super.initView();
        nicknameTv.setText(chatName);
        headerVoiceCallView.setVisibility(View.GONE);
        headerVideoCallView.setVisibility(View.GONE);
        linkToTv.setVisibility(View.GONE);
        // The header call buttons and the link text are hidden above, and the bottom-bar call
        // entries below, matching the empty startCall.
        chatAdapter.setFileHelper(true);
        // 禁用拨打视频和语音
        mBinding.chatBottomBar.getVideoCallMenuWidget().setVisibility(View.GONE);
        mBinding.chatBottomBar.getVoiceCallMenuWidget().setVisibility(View.GONE);

        // Using this activity as the lifecycle owner ties the subscription to it. Any event on
        // this key closes the chat unless DebugConfig.isDebug is true.
        LiveEventBus.get("showFileHelper").observe(this, this::onShowFileHelper);
    }


    @Override
    public void openChatSettings() {
        // Settings open through manageLauncher, so a RESULT_OK return reloads the messages.
        Intent intent = SingleChatManageActivity.newIntent(this, chatId, chatName, chatAvatar, false, true);
        manageLauncher.launch(intent);
    }


    @Override
    public void checkPositionMsg(boolean isFirstLoad) {
        // Only moves to a message when the screen was opened with a position and this is the first
        // page load; otherwise nothing happens.
        if (isComeInWithPosition && isFirstLoad) {
            locateMsg(positionMsgFp, positionMsgTime, 3);
        }
    }

    @Override
    public boolean canRecall(MsgBean msgBean, boolean isSent) {
        // True only for messages sent by the current user, and only when isSent is true.
        return isSent && msgBean.isMeSend();
    }

    @Override
    public void showDeleteConfirmPopup(boolean isBatch, MsgBean msg, List<MsgBean> selectedMsgs) {
        // The listener is attached right after show; a confirmation can only come from a later tap
        // by the user.
        MessageDeleteConfirmPopup confirmPopup = new MessageDeleteConfirmPopup(this, true);
        new PopupBuilder.Builder(FileHelperChatActivity.this)
                .dismissOnBackPressed(false)
                .asCustom(confirmPopup)
                .show();
        confirmPopup.setOnConfirmClickListener(sync -> onDeleteConfirmed(isBatch, selectedMsgs, msg, sync));
    }

    private void onDeleteConfirmed(boolean isBatch, List<MsgBean> selectedMsgs, MsgBean msg, boolean sync) {
        // With isBatch the whole selectedMsgs is deleted; otherwise only the single message msg.
        // Both take the popup's both-sides choice.
        if (isBatch) {
            deleteMsgs(selectedMsgs, sync);
        } else {
            deleteMsg(msg, sync);
        }
    }

    @Override
    public boolean interceptReceivedMsg(MsgBean msgBean, String toId) {
        // Returning false lets every received message through.
        return false;
    }

    @Override
    public void forwardMsgs(ArrayList<String> msgFpList, boolean isCombine) {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        // The extras describe a forward of the given fp list, with isMergeMsg taken from
        // isCombine. The result returns through the base's contactsLauncher.
        intent.putExtra("action", 275);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFpList", msgFpList);
        intent.putExtra("isGroupMsg", isGroup);
        intent.putExtra("isMergeMsg", isCombine);
        intent.putExtra("isFileHelper", true);
        contactsLauncher.launch(intent);
    }

    @Override
    public void startCall(boolean isVideoCall) {
        // do nothing
    }

    private void onManageResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            // Only RESULT_OK triggers a reload; any other result leaves the list as it is.
            loadMessages(true, null);
        }
    }


    private void onShowFileHelper(Object event) {
        if (!DebugConfig.isDebug) {
            exitChat();
        }
    }






    /**
     * Launched by openChatSettings. Its callback reloads messages whenever that screen returns
     * RESULT_OK.
     */
    public ActivityResultLauncher<Intent> manageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::onManageResult);

    /**
     * As a field initializer it registers at construction, which registerForActivityResult
     * requires before the activity starts. On RESULT_OK with data, the returned avatar and name
     * replace the chat's own, and notifyDataSetChanged redraws every row with them.
     */
    public ActivityResultLauncher contactDetailLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                Intent intent = result.getData();
                if (intent != null) {
                    chatAvatar = intent.getStringExtra("avatar");
                    chatAdapter.setChatAvatar(chatAvatar);

                    chatName = intent.getStringExtra("nickOrRemark");
                    chatAdapter.setChatName(chatName);
                    nicknameTv.setText(chatName);
                    chatAdapter.notifyDataSetChanged();
                }
            }
        }
    });


    public static void startChat(Context context, String chatId, String chatName, String chatAvatar) {
        // An empty chatId makes the call return without starting anything.
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        Intent intent = new Intent(context, FileHelperChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        context.startActivity(intent);
    }

    public static void startChatWithPosition(Context context, String chatId, String chatName, String chatAvatar,
                                             String positionMsgFp, long positionMsgTime) {
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        Intent intent = new Intent(context, FileHelperChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        // The position extras are added only here; startChat leaves them out, and checkPositionMsg
        // moves to a message only when isComeInWithPosition is set.
        intent.putExtra("isComeInWithPosition", true);
        intent.putExtra("positionMsgFp", positionMsgFp);
        intent.putExtra("positionMsgTime", positionMsgTime);
        context.startActivity(intent);
    }


    @Override
    public void showAvatarMenu(View anchor, MsgBean msgBean) {
        // do nothing
    }

    @Override
    public boolean canSendMsg() {
        // Sending is never blocked in this chat.
        return true;
    }

    @Override
    public int getGroupMemberRole() {
        return 0;
    }

    @Override
    public void openCardDetail(MsgBean msgBean) {
        // The pair's second value is passed as the userId of the profile to open. The result comes
        // back through contactDetailLauncher.
        Pair<String, String> senderPair = FileMsgUtils.getSenderPair(msgBean, true);
        Intent intent = IntentRouter.createIntent("com.valbevel.imsdk.contact.activity.ContactDetailActivity");
        intent.putExtra("userId", senderPair.second);
        contactDetailLauncher.launch(intent);
    }

    @Override
    public void onMsgExtraClick(MsgBean msgBean) {
        // Only the user's own messages react, by opening the current user's profile; taps on other
        // messages do nothing.
        if (msgBean.isMeSend()) {
            String currentId = CurrentUser.getUid();
            Intent intent = IntentRouter.createIntent("com.valbevel.imsdk.contact.activity.ContactDetailActivity");
            intent.putExtra("userId", currentId);
            contactDetailLauncher.launch(intent);
        }
    }

    @Override
    public void onCustomMsgClick(MsgBean msgBean) {
        // do nothing
    }

    @Override
    public void showAtPicker() { // do nothing
    }
}
