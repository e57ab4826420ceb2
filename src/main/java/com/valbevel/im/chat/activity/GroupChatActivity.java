/*
 * Runs the group-chat screen on top of ChatActivity. Group details are fetched through
 * MessageStore into groupEntity, and role checks, title text, call state and the notice banner
 * read that field afterwards, so they fall back to defaults until the first query answers.
 * Incoming messages pass through interceptReceivedMsg, which maps message and display types onto
 * refreshes, state flags, call-panel updates or quit tips. Group calls follow one of two flows,
 * chosen once from boot config in initView. Each flow keeps its own pending event; the panel list
 * is seeded from a full event, then edited by join and leave messages, with a server re-query when
 * no panel is showing. A mute countdown Timer and the ChatEvents listeners are owned by the
 * activity and released in onDestroy.
 */
package com.valbevel.im.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.lxj.xpopup.core.AttachPopupView;
import com.valbevel.base.http.HttpData;
import com.valbevel.base.racing.models.BootInfo;
import com.valbevel.base.view.custom.CustomRightBluePopup;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.adapter.ChatLinkRvAdapter;
import com.valbevel.im.chat.adapter.GroupChatCallPanelAdapter;
import com.valbevel.im.chat.adapter.MsgLongActionPopRvAdapter;
import com.valbevel.im.chat.api.GroupNoticeCheckApi;
import com.valbevel.im.chat.databinding.ActivityChatBinding;
import com.valbevel.im.chat.pop.MessageAtPickerPopup;
import com.valbevel.im.chat.pop.MsgLongActionPop;
import com.valbevel.imsdk.db.greendao.GroupEntity;
import com.valbevel.imsdk.netty.model.GroupMember;
import com.valbevel.imsdk.netty.model.MsgBean;
import com.valbevel.imsdk.netty.model.call.BizCallEvent;
import com.valbevel.imsdk.netty.model.call.CallMemberDTO;
import com.valbevel.imsdk.netty.model.call.GroupCallNotifyEvent;
import com.valbevel.imsdk.netty.model.call.ICallEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.CallManager;
import unnamed.CallStateCallback;
import unnamed.ChatEvents;
import unnamed.ImServiceHub;
import unnamed.ConversationManager;
import unnamed.CurrentUser;
import unnamed.ErrorCodes;
import unnamed.FileMsgUtils;
import unnamed.GroupInfoCallback;
import unnamed.GroupMemberCache;
import unnamed.GroupMembersCallback;
import unnamed.HistoryCallback;
import unnamed.HttpCallback;
import unnamed.HttpHelper;
import unnamed.IntentRouter;
import unnamed.MemberRoleCallback;
import unnamed.MessageStore;
import unnamed.MuteStateCallback;
import unnamed.NoticeTextUtils;
import unnamed.ActionCallback;
import unnamed.PopupBuilder;
import unnamed.ServerTime;
import unnamed.EmptyHttpListener;
import unnamed.ThemeUtils;
import unnamed.TimeFormatUtils;
import unnamed.ToastHelper;
import unnamed.UserSettings;

/**
 * Role values from getGroupMemberRole are compared as plain numbers throughout: 1 and 2 pass every
 * privileged check here, 0 is what a not-yet-loaded group reports, and senders or members of role
 * 3 are left out of mentions and member actions.
 */
@SuppressLint("SetTextI18n")
public class GroupChatActivity extends ChatActivity<ActivityChatBinding> {

    /**
     * Replaced wholesale by each group-info answer and null before the first one;
     * getGroupMemberRole then reports 0.
     */
    public GroupEntity groupEntity;

    /**
     * Kept only in the new flow and only while the current user is not among its participants;
     * cleared by clearCallState or when handleGroupCallEvent finds the old flow active.
     */
    public GroupCallNotifyEvent pendingGroupCallEvent;
    /**
     * Old-flow counterpart of pendingGroupCallEvent, cleared by clearCallState or when
     * handleBizCallEvent finds the new flow active.
     */
    public BizCallEvent pendingBizCallEvent;
    /**
     * Its data list is the live participant list: the member-change handlers add and remove items
     * in place and updateCallHeader counts it.
     */
    public GroupChatCallPanelAdapter callPanelAdapter;

    /**
     * Recomputed by setNetCallEnabled; it gates startCall, the two call menu items and call-panel
     * visibility.
     */
    public boolean callAllowed = true;
    /**
     * true selects the GroupCallNotifyEvent flow, false the BizCallEvent flow; it is set once in
     * initView.
     */
    public boolean useNewCallFlow = true;

    /**
     * At most one countdown runs: updateInputState cancels the old timer before any new start, and
     * onDestroy cancels it too.
     */
    public Timer muteTimer;
    /**
     * Created on first use, then reused with its member list replaced each time.
     */
    public MessageAtPickerPopup atPickerPopup;
    public AttachPopupView longActionPopup;

    /**
     * Returns without starting anything when chatId is null or empty.
     */
    public static void start(Context context, String chatId, String chatName, String chatAvatar) {
        if (TextUtils.isEmpty(chatId)) return;
        Intent intent = new Intent(context, GroupChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        context.startActivity(intent);
    }

    /**
     * Same as start, plus isComeInWithPosition=true and the message fp and time that
     * checkPositionMsg later hands to locateMsg on the first load.
     */
    public static void startWithPosition(Context context, String chatId, String chatName, String chatAvatar,
                                         String positionMsgFp, long positionMsgTime) {
        if (TextUtils.isEmpty(chatId)) return;
        Intent intent = new Intent(context, GroupChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        intent.putExtra("isComeInWithPosition", true);
        intent.putExtra("positionMsgFp", positionMsgFp);
        intent.putExtra("positionMsgTime", positionMsgTime);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        // Set before super.initView runs, so anything the shared setup reads from isGroup is
        // already true.
        isGroup = true;
        super.initView();
        // String concatenation turns a null chatName into the text null instead of throwing.
        nicknameTv.setText("" + chatName);
        ipTv.setVisibility(View.GONE);
        initCallPanel();
        scheduleDeleteBt.setVisibility(View.GONE);
        // The new call flow is chosen only when the config value equals "0"; any exception along
        // the getter chain, such as a missing config, keeps the default true.
        try {
            useNewCallFlow = UserSettings.getInstance().getBootInfo().getConfigInfo().getVideo_source_config().equals("0");
        } catch (Exception e) {
        }
    }

    @Override
    public void onEvent() {
        super.onEvent();
        click(mBinding.btGroupNoticeClose, this::onNoticeCloseClick);
        click(mBinding.areaGroupNotice, this::onNoticeClick);
        // The first group-info query also loads mute state, the notice banner and call state, but
        // never pops quit tips.
        refreshGroupInfo(true, true, true, false);
        // These listeners on the ChatEvents singleton point at this activity until onDestroy
        // clears them.
        ChatEvents.getInstance().setOnReloadListener(this::loadMessages);
        ChatEvents.getInstance().setOnUsersRemovedListener(this::removeUsers);
    }

    @Override
    public boolean interceptReceivedMsg(MsgBean msgBean, String toId) {
        if (msgBean.getMessageType() == 8 && msgBean.getBackMsgType() <= 0) {
            return true;
        }
        if (msgBean.getMessageType() == 20) {
            // Statuses 3, 4, 5, 7 and 12 remove the operated users and 9 and 10 add them, all
            // returning true; 1 and 11 end at the false at the bottom; any other status returns
            // true.
            switch (msgBean.getBizCallEvent().getStatus()) {
                case 1:
                    handleBizCallEvent(msgBean.getBizCallEvent());
                    break;
                case 3:
                case 4:
                case 5:
                case 7:
                case 12:
                    handleCallMemberChange(msgBean.getBizCallEvent(), false);
                    return true;
                case 9:
                case 10:
                    handleCallMemberChange(msgBean.getBizCallEvent(), true);
                    return true;
                case 11:
                    clearCallState();
                    break;
                default:
                    return true;
            }
        } else {
            // Types 220, 232 and 2201 only break out of this switch and reach the shared return
            // below; an unlisted display type returns false.
            switch (msgBean.getDisplayType()) {
                case 219:
                case 208:
                case 213:
                case 2131:
                    // Reloads group info without the mute, notice or call-state steps.
                    refreshGroupInfo(false, true, false, false);
                    return !isInformStatus();
                case 220:
                case 232:
                case 2201:
                    break;
                case 231:
                    // Only the avatar fields change; nothing is reloaded.
                    updateAvatar(msgBean.getSystemMsgContent().getExtra());
                    return !isInformStatus();
                case 2031:
                    showQuitTips(StringUtils.getString(R.string.chat_msg_group_quit_by_me), false);
                    return false;
                // These five types dismiss tips first and then continue into the shared path of
                // the next group.
                case 204:
                case 215:
                case 2042:
                case 2044:
                case 2151:
                    dismissTips();
                    // fall through
                case 203:
                case 2032:
                case 2152:
                case 2153:
                case 2154:
                case 2155:
                    // Reloads group info without mute, notice or call steps, then asks
                    // MessageStore to update the conversation; the result is false only when the
                    // system message needs display and inform status is on.
                    refreshGroupInfoAndCall(false);
                    if (chatId != null) {
                        MessageStore.getInstance().updateConversation(chatId, null);
                    }
                    return !msgBean.getSystemMsgContent().isNeedDisplay() || !isInformStatus();
                // With inform status off the activity runs onLeftGroup and returns true; with it
                // on, the quit tip is shown and false returned.
                case 2041:
                    if (!isInformStatus()) {
                        onLeftGroup();
                        return true;
                    }
                    showQuitTips(StringUtils.getString(R.string.chat_msg_group_quite_already), false);
                    return false;
                // Same split as 2041, with the deleted-group tip.
                case 205:
                    if (!isInformStatus()) {
                        onLeftGroup();
                        return true;
                    }
                    showQuitTips(StringUtils.getString(R.string.chat_msg_group_del_already), false);
                    return false;
                case 207:
                case 2071:
                case 2212:
                case 2213:
                    // Only the mute state is re-queried.
                    loadMuteState();
                    return !isInformStatus();
                case 206:
                case 211:
                case 2111:
                    // Reloads group info with mute state, then the message list.
                    refreshGroupInfoAndCall(true);
                    loadMessages();
                    return !msgBean.getSystemMsgContent().isNeedDisplay() || !isInformStatus();
                case 200:
                    return !msgBean.getSystemMsgContent().isNeedDisplay();
                case 234:
                    // setNetCallEnabled recomputes callAllowed from the config and the user's
                    // role.
                    setNetCallEnabled(true);
                    return true;
                case 2341:
                    setNetCallEnabled(false);
                    return true;
                case 236:
                    // These flag updates only touch groupEntity and do nothing when no group is
                    // loaded.
                    setMessageInform(true);
                    return true;
                case 2361:
                    setMessageInform(false);
                    return true;
                case 238:
                    setInformStatus(true);
                    return true;
                case 2381:
                    setInformStatus(false);
                    return true;
                case 504:
                    // handleGroupCallEvent drops this event when the old flow is active.
                    handleGroupCallEvent(msgBean.getSystemMsgContent().getExtraGroupCall());
                    return false;
                case 2061:
                    refreshGroupInfoAndCall(true);
                    loadMessages();
                    return true;
                case 2091:
                    resetChat();
                    return true;
                case 212:
                    setPrivateChat(true);
                    return true;
                case 2121:
                    setPrivateChat(false);
                    return true;
                case 209:
                    showTipsPopup(StringUtils.getString(R.string.chat_group_error_interdiction));
                    return true;
                case 210:
                    updateTitle(msgBean.getSystemMsgContent().getExtra());
                    return !isInformStatus();
                case 5041:
                    // Clears both pending events and the panel.
                    clearCallState();
                    return false;
                case 5042:
                    // The message sender becomes the joining member; 5043 below removes the sender
                    // instead.
                    updateCallMember(msgBean.getSystemMsgContent().getExtraGroupCall(), msgBean, true);
                    return true;
                case 5043:
                    updateCallMember(msgBean.getSystemMsgContent().getExtraGroupCall(), msgBean, false);
                    return true;
                default:
                    return false;
            }
            // Reached only through the break cases 220, 232 and 2201.
            return !isInformStatus();
        }
        // Reached only from call statuses 1 and 11.
        return false;
    }

    @Override
    public void openCardDetail(MsgBean msgBean) {
        // The second element of the pair is the sender uid.
        Pair<String, String> senderPair = FileMsgUtils.getSenderPair(msgBean, true);
        // The result comes back through contactDetailLauncher, which reloads messages on
        // RESULT_OK.
        Intent intent = IntentRouter.createIntent("com.valbevel.imsdk.contact.activity.ContactDetailActivity");
        intent.putExtra("userId", senderPair.second);
        contactDetailLauncher.launch(intent);
    }

    @Override
    public void afterMultiModeChanged() {
        // At most one of the two is set, since each handler clears its own event while the other
        // flow is active; replaying it lets a panel hidden during multi-select show again.
        if (pendingBizCallEvent != null) {
            handleBizCallEvent(pendingBizCallEvent);
        } else if (pendingGroupCallEvent != null) {
            handleGroupCallEvent(pendingGroupCallEvent);
        }
    }

    @Override
    public void onPayPasswordChecked(boolean hasPayPassword) {
        // The count stays empty unless the settings flag is the string "true", the config lets
        // everyone see it, or the user has role 1 or 2; role 0 with the admin-only value 1 sends
        // "".
        String memberCount = "";
        if (groupEntity != null) {
            if ("true".equals(UserSettings.getInstance().getShowGroupMemberCount())) {
                memberCount = String.valueOf(groupEntity.getMemberCount());
            } else {
                BootInfo bootInfo = UserSettings.getInstance().getBootInfo();
                // without a readable config the count stays restricted to admins
                boolean onlyManagerSee = true;
                if (bootInfo != null && bootInfo.getConfigInfo() != null) {
                    onlyManagerSee = bootInfo.getConfigInfo().getOnlyAllowAdminViewGroupPersonCount() == 1;
                }

                if (!onlyManagerSee || (getGroupMemberRole() == 2 || getGroupMemberRole() == 1)) {
                    memberCount = String.valueOf(groupEntity.getMemberCount());
                }
            }
        }
        ImServiceHub.getInstance().getChatService().updateChatState(2, hasPayPassword, chatId, memberCount);
    }

    private void updateCallPanelBackground(boolean isPlaying) {
        // Called from the panel's status listener set up in initCallPanel.
        View headerLayout = mBinding.areaCallPanel.getHeaderLayout();
        headerLayout.findViewById(R.id.area_call_header).setBackgroundResource(isPlaying ? R.drawable.bg_chat_call_panel_top : R.drawable.bg_chat_call_panel_normal);
    }

    private void onCallPanelClick() {
        // Does nothing while the panel is hidden; the pending event of the active flow must exist,
        // or a failure toast is shown.
        if (mBinding.areaCallPanel.getVisibility() != View.VISIBLE) return;
        if (useNewCallFlow && pendingGroupCallEvent == null ||
            !useNewCallFlow && pendingBizCallEvent == null) {
            ToastHelper.showRes(R.string.chat_call_get_info_failed);
            return;
        }
        boolean isVideo;
        String callChatId;
        String callId;
        if (useNewCallFlow) {
            // In the new flow, mode 0 counts as video.
            isVideo = pendingGroupCallEvent.getMode() == 0;
            callChatId = pendingGroupCallEvent.getChat_id();
            callId = pendingGroupCallEvent.getHash();
        } else {
            isVideo = pendingBizCallEvent.isVideo();
            callChatId = pendingBizCallEvent.getChatId();
            callId = pendingBizCallEvent.getCallId();
        }
        CallManager.getInstance().joinCall(isVideo, callChatId, callId);
    }

    private void onJoinCallClick(View view) {
        onCallPanelClick();
    }

    private void onNoticeCloseClick(View v) {
        // The banner is hidden at once without waiting for the request; the callback only records
        // the read status on success.
        if (groupEntity != null && groupEntity.getGroupNotice() != null) {
            MessageStore.getInstance().closeGroupNotice(groupEntity.getGroupId(), groupEntity.getGroupNotice().getNoticeId(), new GroupNoticeCloseCallback(this));
            mBinding.areaGroupNotice.setVisibility(View.GONE);
        }
    }

    private void onNoticeClick(View v) {
        onCustomMsgClick(null);
    }

    @Override
    public void onCustomMsgClick(MsgBean chatBean) {
        // A null message opens the notice list with the user's role; a message goes through
        // showNoticeDetail, which first checks that the notice still exists.
        if (groupEntity == null) return;
        if (chatBean != null) {
            showNoticeDetail(chatBean);
        } else {
            GroupNoticeListActivity.start(this, chatId, getGroupMemberRole());
        }
    }

    @Override
    public boolean isLinkFeatureEnabled() {
        // Links are enabled only for roles 1 and 2.
        return getGroupMemberRole() == 1 ||
               getGroupMemberRole() == 2;
    }

    @Override
    public int getGroupMemberRole() {
        // 0 while no group is loaded, which fails every role-1 or role-2 check in this class.
        return groupEntity != null ? groupEntity.getUserGroupRole() : 0;
    }

    @Override
    public boolean canSendMsg() {
        // Roles 1 and 2 skip the rate check. A passing check also records the send time in
        // UserSettings, groupEntity and ConversationManager, so each call counts as a send.
        if (getGroupMemberRole() == 2 ||
            getGroupMemberRole() == 1 ||
            UserSettings.getInstance().canSendNow(chatId)) {
            long localSendTime = ServerTime.now();
            UserSettings.getInstance().setLastSendTime(chatId, localSendTime);
            if (groupEntity != null) {
                groupEntity.setLocalSendTime(localSendTime);
            }
            ConversationManager.getInstance().updateLocalSendTime(chatId, localSendTime);
            return true;
        } else {
            ToastHelper.showRes(R.string.chat_send_msg_too_fast);
            return false;
        }
    }

    @Override
    public boolean canRecall(MsgBean msgBean, boolean sendSuccess) {
        // Unsent messages are never recallable. Role 1 may recall its own messages, or others'
        // from senders not of role 1 or 2 when the recall config is 1; role 2 may recall any
        // message when that config is 1; everyone else only their own, within the recall window.
        if (!sendSuccess) return false;

        BootInfo bootInfo = UserSettings.getInstance().getBootInfo();
        boolean enableManagerRecall = bootInfo != null && bootInfo.getConfigInfo() != null && bootInfo.getConfigInfo().getGroupMangerMessageRecallTime() == 1;
        switch (getGroupMemberRole()) {
            case 1:
                return msgBean.isMeSend() || enableManagerRecall && msgBean.getGroupMemberRole() != 2 && msgBean.getGroupMemberRole() != 1;
            case 2:
                return msgBean.isMeSend() || enableManagerRecall;
            default:
                return msgBean.isMeSend() && isWithinRecallTime(msgBean, bootInfo);
        }
    }

    @Override
    public void onConnectedCallback() {
        // The tips popup is wanted only when inform status is off.
        refreshGroupInfo(true, true, true, !isInformStatus());
    }

    @Override
    public void checkPositionMsg(boolean isInit) {
        // Locates only on the initial load, so later loads keep the user's position.
        if (isComeInWithPosition && isInit) {
            locateMsg(positionMsgFp, positionMsgTime, 3);
        }
    }

    @Override
    public void onMsgExtraClick(MsgBean msgBean) {
        // Skips role-3 senders, uncached members and members whose roleId is 0; unless member-info
        // viewing is allowed as "true", role-0 users in a private-chat group are blocked too.
        if (groupEntity == null) return;
        String targetId = msgBean.isMeSend() ? CurrentUser.getUid() : msgBean.getFromRealUid();
        GroupMember groupMember = GroupMemberCache.getInstance().getMember(chatId, targetId);
        if (msgBean.getGroupMemberRole() == 3 || groupMember == null || groupMember.getRoleId() == 0)
            return;
        if (!"true".equals(UserSettings.getInstance().getAllowViewMemberInfo())) {
            if (groupEntity.isPrivateChat() && getGroupMemberRole() == 0) {
                return;
            }
        }
        Intent intent = IntentRouter.createIntent("com.valbevel.imsdk.contact.activity.ContactDetailActivity");
        intent.putExtra("userId", targetId);
        intent.putExtra("groupId", chatId);
        contactDetailLauncher.launch(intent);
    }

    /**
     * Registered as a field initializer, since registerForActivityResult must be called before the
     * activity is started.
     */
    public ActivityResultLauncher<Intent> settingLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        onSettingResult(result);
    });

    @Override
    public void openChatSettings() {
        Intent intent = GroupChatSettingActivity.getStartIntent(this, chatId, chatName, chatAvatar);
        settingLauncher.launch(intent);
    }

    @Override
    public void showAvatarMenu(View v, MsgBean msgBean) {
        // The sender's cached member drives the menu; the forbid and clear entries share one
        // permission check.
        String targetId = msgBean.isMeSend() ? CurrentUser.getUid() : msgBean.getFromRealUid();
        GroupMember groupMember = GroupMemberCache.getInstance().getMember(chatId, targetId);
        boolean showForbidden = canOperateMember(msgBean, groupMember);
        boolean showMessageClear = canOperateMember(msgBean, groupMember);

        // The @ entry needs a cached member whose message is not the user's own and whose role is
        // not 3.
        showLongActionMenu(v,
                groupMember != null && !msgBean.isMeSend() && msgBean.getGroupMemberRole() != 3,
                showForbidden, showMessageClear, msgBean, groupMember);
    }

    @Override
    public void openLinkDetail(int position, ChatLinkRvAdapter.LinkItem linkItem) {
        // Link type 2 opens the notice list; other types use the base behaviour.
        if (linkItem.getType() == 2) {
            onCustomMsgClick(null);
        } else {
            super.openLinkDetail(position, linkItem);
        }
    }

    private void showLongActionMenu(View v, boolean showAt, boolean canForbidden, boolean canMsgClear, MsgBean msgBean, GroupMember member) {
        // No menu without a cached member, even when the @ entry would apply; an empty item list
        // also shows nothing.
        if (member == null) return;
        List<MsgLongActionPopRvAdapter.ActionItem> popData = new ArrayList();
        if (showAt) {
            popData.add(new MsgLongActionPopRvAdapter.ActionItem("@" + msgBean.getFromRealName()));
        }
        if (canForbidden) {
            popData.add(new MsgLongActionPopRvAdapter.ActionItem(StringUtils.getString(R.string.contact_forbidden_forever)));
        }
        if (canMsgClear) {
            popData.add(new MsgLongActionPopRvAdapter.ActionItem(StringUtils.getString(R.string.contact_message_clear), R.color.color_F93A2F));
        }
        if (popData.isEmpty()) return;
        // Clicks are matched by comparing item text with the same localized strings used to build
        // the items, so any other text means the @ entry.
        longActionPopup = new MsgLongActionPop(this, popData).setOnActionClickListener(new MsgLongActionPop.OnActionClickListener() {
            @Override
            public void onActionClick(int position, MsgLongActionPopRvAdapter.ActionItem longClickAction) {
                if (null == longClickAction || TextUtils.isEmpty(longClickAction.getText())) return;
                if (longClickAction.getText().equals(StringUtils.getString(R.string.contact_forbidden_forever))) {
                    showForbidMemberDialog(msgBean);
                } else if (longClickAction.getText().equals(StringUtils.getString(R.string.contact_message_clear))) {
                    showClearMessagePopup(msgBean);
                } else {
                    mBinding.chatBottomBar.insertMention(msgBean.getFromRealUid(), msgBean.getFromRealName());
                }
            }
        });
        // Destroyed on dismiss, so each long press builds a fresh popup.
        new PopupBuilder.Builder(this)
                .isDarkTheme(ThemeUtils.isDarkMode(this))
                .isLightNavigationBar(!ThemeUtils.isDarkMode(this))
                .hasShadowBg(false)
                .isDestroyOnDismiss(true)
                .atView(v)
                .asCustom(longActionPopup)
                .show();
    }

    private void showAtPicker(List<GroupMember> groupMemberList) {
        // A null list means the member query gave nothing usable; an empty list still shows the
        // mention-all entry.
        if (null == groupMemberList) {
            ToastHelper.showRes(R.string.chat_message_toast_get_group_member_fail);
            return;
        }
        List<MessageAtPickerPopup.AtMember> atMembers = new CopyOnWriteArrayList<>();
        // The first entry, with uid "-1", carries the mention-all label.
        atMembers.add(new MessageAtPickerPopup.AtMember("-1", null, getString(R.string.chat_group_at_all)));

        for (GroupMember member : groupMemberList) {
            if (member.getRole() == 3) continue;
            atMembers.add(new MessageAtPickerPopup.AtMember(member.getUserUid(),
                    member.getUserAvatar(),
                    member.getUserNickname(),
                    member.getRealSendName(),
                    member.getNicknameInGroup(),
                    member.getRoleName(),
                    member.getRoleNameEn(),
                    member.getHeadWearUrl()
            ));
        }
        if (atPickerPopup == null) {
            atPickerPopup = new MessageAtPickerPopup(this, atMembers, chatId, new MessageAtPickerPopup.OnAtMemberPickListener() {
                @Override
                public void onPick(MessageAtPickerPopup.AtMember atMember) {
                    insertAtUser(atMember);
                }
            });
        } else {
            atPickerPopup.setMembers(atMembers);
        }
        // The keyboard is hidden and stays closed while the picker is open.
        KeyboardUtils.hideSoftInput(getWindow());
        new PopupBuilder.Builder(this)
                .autoOpenSoftInput(false)
                .asCustom(atPickerPopup)
                .show();
    }

    private void showClearMessagePopup(MsgBean msgBean) {
        // Repeats the canOperateMember rules against a fresh cache lookup: not the user's own
        // message, sender not of role 3, current role 1 or 2, and role 1 only against members of
        // role 0.
        if (msgBean == null) return;
        if (msgBean.isMeSend()) return;
        if (msgBean.getGroupMemberRole() == 3) return;
        if (getGroupMemberRole() != 2 && getGroupMemberRole() != 1)
            return;

        GroupMember member = GroupMemberCache.getInstance().getMember(chatId, msgBean.getFromRealUid());

        if (member == null) return;
        if (!(getGroupMemberRole() == 2 || getGroupMemberRole() == 1 && member.getRole() == 0))
            return;
        CustomRightBluePopup deleteMessagePop = new CustomRightBluePopup(this,
                getString(R.string.contact_message_clear),
                getString(R.string.contact_message_clear_content, msgBean.getFromRealName())
        );
        new PopupBuilder.Builder(this)
                .asCustom(deleteMessagePop)
                .show();
        // The listener is attached after show; confirming clears the member's messages through
        // removeGroupMember.
        deleteMessagePop.setOnConfirmClickListener(new CustomRightBluePopup.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                removeGroupMember(member);
            }
        });
    }

    private void forbidGroupMember(GroupMember member) {
        // Sends a role change for this single uid; success only shows a toast and changes nothing
        // locally.
        String[] uids = new String[]{member.getUserUid()};
        MessageStore.getInstance().setMembersRole(chatId, 1,
                -1, CollectionUtils.newArrayList(uids),
                new MemberRoleCallback() {
                    @Override
                    public void onSuccess() {
                        ToastHelper.showRes(R.string.business_code_10000);
                    }

                    @Override
                    public void onFail(int errno, String reason) {
                        hideDialog();
                        String errorText = ErrorCodes.getInstance().getMessage(errno, reason);
                        ToastHelper.showText(errorText);
                    }
                });
    }

    private void showForbidMemberDialog(MsgBean msgBean) {
        if (msgBean == null) return;
        if (msgBean.isMeSend()) return;
        if (msgBean.getGroupMemberRole() == 3) return;
        if (getGroupMemberRole() != 2 && getGroupMemberRole() != 1)
            return;

        GroupMember member = GroupMemberCache.getInstance().getMember(chatId, msgBean.getFromRealUid());

        if (member == null) return;
        if (!(getGroupMemberRole() == 2 || getGroupMemberRole() == 1 && member.getRole() == 0))
            return;

        CustomRightBluePopup forbidConfirmPop = new CustomRightBluePopup(this, getString(R.string.contact_forbidden_forever_tips), "");
        new PopupBuilder.Builder(this)
                .asCustom(forbidConfirmPop)
                .show();
        forbidConfirmPop.setOnConfirmClickListener(new CustomRightBluePopup.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                forbidGroupMember(member);
            }
        });
    }

    private void onSettingResult(ActivityResult result) {
        // Only RESULT_OK with isClearHistory=true reloads history, through the base
        // loadMessages(true, null).
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                if (data.getBooleanExtra("isClearHistory", false)) {
                    loadMessages(true, null);
                }
            }
        }
    }

    public ActivityResultLauncher contactDetailLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                loadMessages();
            }
        }
    });

    @Override
    public void onLinksChanged() {
        // Link changes reuse the reconnect refresh.
        onConnectedCallback();
    }

    @Override
    public void showAtPicker() {
        if (null == groupEntity) return;
        // Role-0 users get no picker in a private-chat group; a fetched list is stored on
        // groupEntity before the picker opens.
        if (groupEntity.isPrivateChat() && getGroupMemberRole() == 0) {
            return;
        }
        MessageStore.getInstance().queryGroupMembers(chatId, new GroupMembersCallback() {
            @Override
            public void onMembers(List<GroupMember> memberList) {
                groupEntity.setGroupMemberList(memberList);
                showAtPicker(memberList);
            }

            @Override
            public void onFail(int errno, String reason) {
                String errorText = ErrorCodes.getInstance().getMessage(errno, reason);
                ToastHelper.showText(errorText);
            }
        });
    }

    @Override
    public Pair<Boolean, Pair<Long, Long>> getGroupScoreInfo() {
        // Falls back to the base result when no group or no cached member exists for the current
        // user; otherwise it pairs the group's activity flag with the member's activity and daily
        // scores.
        if (groupEntity == null) return super.getGroupScoreInfo();
        boolean isActive = groupEntity.isActiveEnabled();
        GroupMember groupMember = GroupMemberCache.getInstance().getMember(chatId, userUid);
        if (groupMember == null) return super.getGroupScoreInfo();
        long activeCount = groupMember.getActivityScore();
        long signInCount = groupMember.getDailyScore();
        return new Pair<>(isActive, new Pair<>(activeCount, signInCount));
    }

    private void removeGroupMember(GroupMember member) {
        String[] uids = new String[]{member.getUserUid()};
        MessageStore.getInstance().clearMemberMessages(chatId, CollectionUtils.newArrayList(uids), new ActionCallback() {
            @Override
            public void onSuccess() {
                // On success the member's messages are also removed locally through removeUsers.
                removeUsers(uids);
                ToastHelper.showRes(R.string.business_code_10000);
            }

            @Override
            public void onFail(int errno, String reason) {
                hideDialog();
                String errorText = ErrorCodes.getInstance().getMessage(errno, reason);
                ToastHelper.showText(errorText);
            }
        });
    }

    @Override
    public void onMultiModeChanged(boolean isMulti) {
        // Hides the banner while multi-select is on and restores it afterwards, but only when a
        // notice with an id exists.
        if (groupEntity == null) return;
        GroupEntity.GroupNoticeDTO groupNotice = groupEntity.getGroupNotice();
        if (groupNotice == null || TextUtils.isEmpty(groupNotice.getNoticeId())) {
            return;
        }
        if (!isMulti) {
            mBinding.areaGroupNotice.setVisibility(View.VISIBLE);
            mBinding.tvGroupNotice.setText(NoticeTextUtils.format(groupNotice));
        } else {
            mBinding.areaGroupNotice.setVisibility(View.GONE);
            mBinding.tvGroupNotice.setText("");
        }
    }

    private boolean canOperateMember(MsgBean msgBean, GroupMember member) {
        // Role 2 may act on any cached member and role 1 only on members of role 0; role 1 against
        // a member of role 1 gives false.
        if (msgBean == null) return false;
        if (msgBean.isMeSend()) return false;
        if (msgBean.getGroupMemberRole() == 3) return false;
        if (!(getGroupMemberRole() == 2 || getGroupMemberRole() == 1))
            return false;

        return member != null && (getGroupMemberRole() == 2 ||
                (getGroupMemberRole() == 1 && member.getRole() == 0));
    }

    private boolean isInformStatus() {
        // false while no group is loaded.
        if (groupEntity != null) {
            return groupEntity.isGroupInformStatus();
        }
        return false;
    }

    private void setInformStatus(boolean informStatus) {
        if (groupEntity != null) {
            groupEntity.setIsGroupInformStatus(informStatus);
        }
    }

    private void setNetCallEnabled(boolean netCall) {
        // When the config permits calls, netCall true limits calling to roles 1 and 2 and false
        // allows everyone, so role 0 with netCall true gets callAllowed false. When the config
        // forbids calls, everyone is blocked and the group's netCall is forced to false.
        BootInfo bootInfo = UserSettings.getInstance().getBootInfo();

        // calls stay enabled unless a readable config turns them off
        boolean configAllowsCalls = bootInfo == null || bootInfo.getConfigInfo() == null || bootInfo.getConfigInfo().getEnableAudioAndVideoCalls() == 1;
        if (configAllowsCalls) {
            if (groupEntity != null) {
                groupEntity.setNetCall(netCall);
            }
            callAllowed = (getGroupMemberRole() == 2 || getGroupMemberRole() == 1) || !netCall;
        } else {
            if (groupEntity != null) {
                groupEntity.setNetCall(false);
            }
            callAllowed = false;
        }
        // Menu items 1001 and 1002 follow callAllowed, and the panel visibility is re-evaluated.
        mBinding.chatBottomBar.setMenuItemVisible(1001, callAllowed);
        mBinding.chatBottomBar.setMenuItemVisible(1002, callAllowed);
        updateCallPanelVisibility();
    }

    private void setMessageInform(boolean messageInform) {
        if (groupEntity != null) {
            groupEntity.setMessageInform(messageInform);
        }
    }

    private void setPrivateChat(boolean isPrivateChat) {
        if (groupEntity != null) {
            groupEntity.setPrivateChat(isPrivateChat);
        }
    }

    private void updateTitle(String title) {
        // The count suffix follows the same visibility rule as onPayPasswordChecked; "Team" with
        // 12 members becomes "Team(12)".
        this.chatName = title;
        if (groupEntity != null) {
            groupEntity.setGroupName(title);
            String countSuffix = "";
            if ("true".equals(UserSettings.getInstance().getShowGroupMemberCount())) {
                countSuffix = "(" + groupEntity.getMemberCount() + ")";
            } else {
                BootInfo bootInfo = UserSettings.getInstance().getBootInfo();
                // without a readable config the count stays restricted to admins
                boolean onlyManagerSee = true;
                if (bootInfo != null && bootInfo.getConfigInfo() != null) {
                    onlyManagerSee = bootInfo.getConfigInfo().getOnlyAllowAdminViewGroupPersonCount() == 1;
                }

                if (!onlyManagerSee || (getGroupMemberRole() == 2 || getGroupMemberRole() == 1)) {
                    countSuffix = "(" + groupEntity.getMemberCount() + ")";
                }
            }

            nicknameTv.setText(title + countSuffix);
            if (TextUtils.isEmpty(countSuffix)) return;
            String countText = countSuffix;
            // Posted to run after the plain text is set, letting setNameWithSuffix rework the
            // label from title and count; skipped when there is no suffix.
            nicknameTv.post(new Runnable() {
                @Override
                public void run() {
                    FileMsgUtils.setNameWithSuffix(nicknameTv, title, countText, 0);
                }
            });
        } else {
            nicknameTv.setText(title);
        }
    }

    private void updateAvatar(String avatar) {
        this.chatAvatar = avatar;
        if (groupEntity != null) {
            groupEntity.setGroupAvatar(avatar);
        }
    }

    private void refreshGroupInfo(boolean loadMuteState, boolean refreshNotice, boolean refreshCall, boolean showTipsPop) {
        // Each flag adds a step once the group is loaded: mute state, notice banner, call state,
        // and whether quit tips may pop up.
        MessageStore.getInstance().queryGroupInfo(chatId, new GroupInfoCallback() {
            @Override
            public void onGroupInfo(GroupEntity groupEntity) {
                // The callback's entity replaces the field before any UI step reads it.
                GroupChatActivity.this.groupEntity = groupEntity;
                chatAdapter.setActiveEnabled(GroupChatActivity.this.groupEntity.getIsActiveEnabled());
                chatAdapter.notifyDataSetChanged();
                final long canMsgTime = groupEntity.getCanMsgTime();
                // The server's canMsgTime applies only when non-zero and different from the stored
                // value; server 30 with stored 0 calls updateCanMsgTime(30, 0) and stores 30.
                if (canMsgTime != 0 && UserSettings.getInstance().getCanMsgTime(chatId) != canMsgTime) {
                    updateCanMsgTime(canMsgTime, 0);
                    UserSettings.getInstance().setCanMsgTime(chatId, canMsgTime);
                }
                updateLinkVisibility();
                updateTitle(groupEntity.getGroupName());
                updateAvatar(groupEntity.getGroupAvatar());
                setNetCallEnabled(groupEntity.isNetCall());
                if (loadMuteState) {
                    loadMuteState();
                }
                if (refreshNotice) {
                    refreshNotice();
                }
                if (refreshCall) {
                    requestCallState();
                }
                // Role 0 never sees this button.
                scheduleDeleteBt.setVisibility(groupEntity.getUserGroupRole() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onGroupUnavailable(GroupEntity groupEntity, int errnoCode) {
                // The field is replaced even when the callback gives null; errno -4, -3, -2 and -1
                // each pick a tip, and any other code shows nothing.
                GroupChatActivity.this.groupEntity = groupEntity;
                if (GroupChatActivity.this.groupEntity != null) {
                    updateLinkVisibility();
                    updateTitle(groupEntity.getGroupName());
                    setNetCallEnabled(groupEntity.isNetCall());
                }
                scheduleDeleteBt.setVisibility(View.GONE);
                switch (errnoCode) {
                    case -4:
                        showQuitTips(StringUtils.getString(R.string.chat_group_error_not_in), showTipsPop);
                        break;
                    case -3:
                        showTipsPopup(StringUtils.getString(R.string.chat_group_error_interdiction));
                        break;
                    case -2:
                        showQuitTips(StringUtils.getString(R.string.chat_msg_group_del_already), showTipsPop);
                        break;
                    case -1:
                        showQuitTips(StringUtils.getString(R.string.business_code_41002), showTipsPop);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // A failed query keeps the current title and link state.
                updateTitle(chatName);
                updateLinkVisibility();
            }
        });
    }

    private void refreshGroupInfoAndCall(boolean loadMuteState) {
        // Only the mute step is optional; the notice, call-state and tips-popup steps are all off.
        refreshGroupInfo(loadMuteState, false, false, false);
    }

    private void refreshNotice() {
        // Reads groupEntity without a null check, so it must run after a group is loaded, as it
        // does in onGroupInfo.
        showGroupNotice(groupEntity.getGroupNotice());
    }

    private void requestCallState() {
        // Asks for the old-flow state when useNewCallFlow is false; the event is cast to the type
        // matching isOldVideo. Failures are ignored, leaving the panel as it is.
        MessageStore.getInstance().queryCallState(chatId, !useNewCallFlow, new CallStateCallback() {
            @Override
            public void onCallState(boolean isOldVideo, ICallEvent event) {
                if (isOldVideo) {
                    handleBizCallEvent((BizCallEvent) event);
                } else {
                    handleGroupCallEvent((GroupCallNotifyEvent) event);
                }
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    private void showGroupNotice(GroupEntity.GroupNoticeDTO noticeDTO) {
        // A missing notice or id hides the banner and the link-bar item; a valid notice shows the
        // link item but keeps the banner hidden during multi-select, for onMultiModeChanged to
        // restore.
        if (noticeDTO == null || TextUtils.isEmpty(noticeDTO.getNoticeId())) {
            mBinding.areaGroupNotice.setVisibility(View.GONE);
            mBinding.tvGroupNotice.setText("");
            setLinkBarItemVisible(false);
            return;
        }
        setLinkBarItemVisible(true);
        if (chatAdapter != null && chatAdapter.isMultiSelectMode()) {
            return;
        }
        mBinding.areaGroupNotice.setVisibility(View.VISIBLE);
        mBinding.tvGroupNotice.setText(NoticeTextUtils.format(noticeDTO));
    }

    private void refreshMessages(List<MsgBean> msgList) {
        // Replaces rather than merges: the fp map and list are cleared, each fp is marked "1",
        // then all messages are inserted in the order received.
        loadedFpMap.clear();
        this.msgList.clear();
        for (int i = 0; i < msgList.size(); i++) {
            loadedFpMap.put(msgList.get(i).getFp(), "1");
        }
        this.msgList.addAll(0, msgList);
        chatAdapter.notifyDataSetChanged();
    }

    private void loadMessages() {
        // lastTime is 0 for an empty adapter, otherwise the local send time of the first item.
        long lastTime = chatAdapter.getItemCount() == 0 ? 0 : chatAdapter.getMsg(0).getLocalSendTime();
        MessageStore.getInstance().queryHistory(chatId, true, lastTime, new HistoryCallback() {
            @Override
            public void onHistoryLoaded(List<MsgBean> historyMsgBeans, boolean isRefresh, boolean noMoreData) {
                refreshMessages(historyMsgBeans);
            }
        });
    }

    private void loadMuteState() {
        // Failures are ignored, so the input bar keeps its last state.
        MessageStore.getInstance().queryMuteState(chatId, new MuteStateCallback() {
            @Override
            public void onMuteState(boolean isForbidAll, boolean isForbidMe, long startTime, long endTime) {
                updateInputState(isForbidAll, isForbidMe, startTime, endTime);
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    private void initCallPanel() {
        // A six-column grid with 5 dp spacing; the join button takes the same path as a panel
        // click.
        mBinding.areaCallPanel.setStatusChangeListener(isPlaying -> updateCallPanelBackground(isPlaying));
        View contentView = mBinding.areaCallPanel.getContentLayout();
        click(contentView.findViewById(R.id.bt_call_content_join), this::onJoinCallClick);
        callPanelAdapter = new GroupChatCallPanelAdapter(R.layout.item_chat_call_panel);
        RecyclerView recyclerView = contentView.findViewById(R.id.rv_call_content);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(6, SizeUtils.dp2px(5), false));
        recyclerView.setAdapter(callPanelAdapter);
    }

    private void updateCallPanelVisibility() {
        // Shown only when calls are allowed and at least one participant is listed.
        if (!callAllowed || callPanelAdapter.getData().isEmpty()) {
            mBinding.areaCallPanel.setVisibility(View.GONE);
            return;
        } else {
            mBinding.areaCallPanel.setVisibility(View.VISIBLE);
        }
    }

    private void clearCallState() {
        // Dropping both pending events makes later member-change messages call requestCallState
        // instead of patching the list, which is emptied in place.
        pendingGroupCallEvent = null;
        pendingBizCallEvent = null;
        mBinding.areaCallPanel.hide(true);
        mBinding.areaCallPanel.setVisibility(View.GONE);
        callPanelAdapter.getData().clear();
    }

    private void handleGroupCallEvent(GroupCallNotifyEvent event) {
        // With the old flow active or a null event, the pending event is cleared and nothing else
        // happens; an event for another chat is dropped without touching state.
        if (!useNewCallFlow || event == null) {
            pendingGroupCallEvent = null;
            return;
        }
        if (!chatId.equals(event.getChat_id())) return;
        // A probe holding only the current uid, or "" without userInfo, is matched with contains,
        // which relies on CallMemberDTO's equals; a user already in the call gets no panel.
        CallMemberDTO mine = new CallMemberDTO();
        mine.setId(userInfo == null ? "" : userInfo.getUserUid());
        if (event.getParticipantDTOs().contains(mine)) {
            return;
        }
        pendingGroupCallEvent = event;

        // In multi-select mode the event stays pending but the panel is hidden. afterMultiModeChanged
        // replays it later.
        if (chatAdapter != null && chatAdapter.isMultiSelectMode()) {
            mBinding.areaCallPanel.setVisibility(View.GONE);
            return;
        }

        View headerLayout = mBinding.areaCallPanel.getHeaderLayout();
        // Mode 0 gets the video icon, any other mode the audio icon.
        headerLayout.findViewById(R.id.iv_call_header_mode).setBackgroundResource(event.getMode() == 0 ?  R.drawable.ic_call_video : R.drawable.ic_call_audio );
        callPanelAdapter.setList(event.getParticipantDTOs());
        updateCallPanelVisibility();
        updateCallHeader(event.getMode() == 0);
    }

    private void handleBizCallEvent(BizCallEvent event) {
        // Old-flow mirror of handleGroupCallEvent, using room users and isVideo.
        if (useNewCallFlow || event == null) {
            pendingBizCallEvent = null;
            return;
        }
        if (!chatId.equals(event.getChatId())) return;
        CallMemberDTO mine = new CallMemberDTO();
        mine.setId(userInfo == null ? "" : userInfo.getUserUid());
        if (event.getRoomUsers().contains(mine)) {
            return;
        }
        pendingBizCallEvent = event;

        if (chatAdapter != null && chatAdapter.isMultiSelectMode()) {
            mBinding.areaCallPanel.setVisibility(View.GONE);
            return;
        }

        View headerLayout = mBinding.areaCallPanel.getHeaderLayout();
        headerLayout.findViewById(R.id.iv_call_header_mode).setBackgroundResource(event.isVideo() ? R.drawable.ic_call_video : R.drawable.ic_call_audio);
        callPanelAdapter.setList(event.getRoomUsers());
        updateCallPanelVisibility();
        updateCallHeader(event.isVideo());
    }

    @SuppressLint("NotifyDataSetChanged")
    private void handleCallMemberChange(BizCallEvent event, boolean isJoin) {
        if (useNewCallFlow) return;
        if (!chatId.equals(event.getChatId())) return;
        if (pendingBizCallEvent == null || mBinding.areaCallPanel.getVisibility() != View.VISIBLE) {
            requestCallState();
            return;
        }
        if (event.getOperatedUsers() == null) return;
        for (CallMemberDTO item : event.getOperatedUsers()) {
            if (isJoin && !callPanelAdapter.getData().contains(item)) {
                callPanelAdapter.getData().add(item);
            } else if (!isJoin) {
                callPanelAdapter.getData().remove(item);
            }
        }
        callPanelAdapter.notifyDataSetChanged();
        updateCallHeader(event.isVideo());
    }

    @SuppressLint("NotifyDataSetChanged")
    private void updateCallMember(GroupCallNotifyEvent event, MsgBean msgBean, boolean isJoin) {
        // New-flow counterpart, where the message sender is the joining or leaving member.
        if (!useNewCallFlow) return;
        if (!chatId.equals(event.getChat_id())) return;
        if (pendingGroupCallEvent == null || mBinding.areaCallPanel.getVisibility() != View.VISIBLE) {
            requestCallState();
            return;
        }
        CallMemberDTO callMemberDTO = new CallMemberDTO();
        callMemberDTO.setId(msgBean.getFromRealUid());
        callMemberDTO.setName(msgBean.getFromNickName());
        callMemberDTO.setAvatar(msgBean.getFromAvatar());
        if (isJoin && !callPanelAdapter.getData().contains(callMemberDTO)) {
            callPanelAdapter.getData().add(callMemberDTO);
        } else if (!isJoin) {
            callPanelAdapter.getData().remove(callMemberDTO);
        }
        callPanelAdapter.notifyDataSetChanged();
        updateCallHeader(event.getMode() == 0);
    }

    @Override
    public void onDestroy() {
        // Clearing the singleton's listeners stops them calling into this activity; the countdown
        // timer is stopped too.
        super.onDestroy();
        ChatEvents.getInstance().setOnReloadListener(null);
        ChatEvents.getInstance().setOnUsersRemovedListener(null);
        cancelMuteTimer();
    }

    private void updateInputState(boolean isForbidAll, boolean isForbidMe, long startTime, long endTime) {
        // The old countdown is cancelled before a new state is chosen. Role 0 sees the forbid-all
        // notice; any role but 2 sees a permanent-mute notice when endTime is -1, or a countdown
        // when the mute lasts over 1000 ms, such as start 0 and end 60000. Role 1 under forbid-all
        // with no personal mute falls through to hidePrivateChat.
        KeyboardUtils.hideSoftInput(mBinding.chatBottomBar.getInput());
        cancelMuteTimer();
        if (groupEntity == null) return;
        if (isForbidAll && groupEntity.getUserGroupRole() == 0) {
            mBinding.chatBottomBar.showPrivateChat(getString(R.string.chat_group_estoppel));
        } else if (groupEntity.getUserGroupRole() != 2 && isForbidMe && endTime == -1) {
            mBinding.chatBottomBar.showPrivateChat(getString(R.string.chat_group_estoppel_single_forever));
        } else if (groupEntity.getUserGroupRole() != 2 && isForbidMe && endTime - startTime > 1000) {
            mBinding.chatBottomBar.showPrivateChat(getString(R.string.chat_group_estoppel_singling));
            startMuteCountdown(endTime);
        } else {
            mBinding.chatBottomBar.hidePrivateChat();
        }
    }

    private void startMuteCountdown(long endTimeMillis) {
        // Ticks every 1000 ms from now on the Timer thread, posting UI work to the main thread.
        // While over a second remains, the label shows the formatted remainder. After that,
        // updateInputState(false, false, 0, 0) cancels the timer and hides the mute bar when a
        // group is loaded. Scheduling exceptions are swallowed.
        try {
            muteTimer = new Timer();
            muteTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    long remainingMillis = endTimeMillis - ServerTime.now();
                    if (remainingMillis > 1000) {
                        ThreadUtils.runOnUiThread(() -> {
                            mBinding.chatBottomBar.setPrivateChatText(getString(R.string.chat_group_estoppel_singling) + " " + TimeFormatUtils.formatRemaining(remainingMillis));
                        });
                    } else {
                        ThreadUtils.runOnUiThread(() -> {
                            updateInputState(false, false, 0, 0);
                        });
                    }
                }
            }, 0, 1000);
        } catch (Exception e) {

        }
    }

    private void cancelMuteTimer() {
        // Nulling the field makes the next start build a new Timer, since a cancelled Timer cannot
        // schedule again.
        try {
            if (muteTimer != null) {
                muteTimer.cancel();
                muteTimer = null;
            }
        } catch (Exception e) {

        }
    }

    private void updateCallHeader(boolean video) {
        // An empty list clears the whole call state first; the label then formats the count, so 3
        // participants in a video call fill the video string with 3.
        if (callPanelAdapter.getData().size() == 0)
            clearCallState();
        TextView callNumberTv = mBinding.areaCallPanel.getHeaderLayout().findViewById(R.id.tv_call_header_content);
        callNumberTv.setText(StringUtils.getString(video ? R.string.chat_call_on_video_call : R.string.chat_call_on_voice_call, callPanelAdapter.getData().size()));
    }

    private void showNoticeDetail(MsgBean msgBean) {
        // A loading dialog covers the existence check; true opens the detail page, false or null
        // shows a deleted-notice toast, and both outcomes hide the dialog.
        if (msgBean == null) return;
        showLoadingDialog("");
        HttpHelper.request(this, new GroupNoticeCheckApi()
                        .setNoticeId(msgBean.getNoticeID()),
                new HttpCallback<HttpData<Boolean>>(new EmptyHttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<Boolean> data) {
                        hideDialog();
                        if (data.getData() != null && data.getData()) {
                            GroupNoticeDetailActivity.start(GroupChatActivity.this, chatId, msgBean.getNoticeID(), getGroupMemberRole());
                        } else {
                            ToastHelper.showRes(R.string.chat_group_notice_tips_delete);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        hideDialog();
                    }
                });
    }

    @Override
    public void startCall(boolean isVideoCall) {
        // Blocked when calls are not allowed, when a call event is already pending in this group,
        // or when CallManager is already in a call. Otherwise it opens the contact picker route
        // with the chat id, the call type and the current uid, or "", as the invited list.
        if (!callAllowed) {
            ToastHelper.showRes(R.string.chat_call_close);
            return;
        }
        if (pendingGroupCallEvent == null && pendingBizCallEvent == null) {
            if (CallManager.getInstance().isCalling()) {
                ToastHelper.showRes(R.string.chat_call_on_calling);
                return;
            }
            Intent intent = IntentRouter.createIntent("com.valbevel.imsdk.contact.activity.ContactRemoveActivity");
            intent.putExtra("mChatId", chatId);
            intent.putExtra("isGroupCall", true);
            intent.putExtra("isGroupCallVideo", isVideoCall);
            intent.putExtra("invitedContactIds", CollectionUtils.newArrayListNotNull(userInfo == null ? "" : userInfo.getUserUid()));
            startActivity(intent);
        } else {
            ToastHelper.showRes(R.string.chat_call_group_already_have_call);
        }
    }
}
