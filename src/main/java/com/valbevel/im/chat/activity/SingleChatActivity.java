/*
 * One-to-one chat screen built on ChatActivity, filling its hooks with single-chat rules: member
 * role 0, sending always allowed, no avatar menu, and no interception of received messages. The
 * partner's disabled flag is first taken from the local contact database and then from
 * FriendDetailApi. A contact detail result for this partner can also change it. Calls are blocked
 * while the flag is set, and online-status updates are ignored then. statusListener is added in
 * onEvent and removed in onDestroy. The schedule-delete button follows the upload-file setting at
 * start and through the updateChatUpFile event. start and startWithPosition refuse an empty
 * chatId.
 */
package com.valbevel.im.chat.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.valbevel.base.http.HttpData;
import com.valbevel.base.http.HttpExceptionHandler;
import com.valbevel.base.http.api.SendApplyApi;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.databinding.ActivityChatBinding;
import com.valbevel.im.chat.pop.FriendApplyConfirmPopup;
import com.valbevel.im.chat.pop.MessageAtPickerPopup;
import com.valbevel.im.chat.viewholder.BaseMessageHolder;
import com.valbevel.imsdk.contact.api.FriendDetailApi;
import com.valbevel.imsdk.contact.db.ContactDaoManager;
import com.valbevel.imsdk.contact.model.ContactEntity;
import com.valbevel.imsdk.netty.model.MsgBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ChatSession;
import unnamed.CurrentUser;
import unnamed.EmptyHttpListener;
import unnamed.FileMsgUtils;
import unnamed.FriendStatusListener;
import unnamed.HttpCallback;
import unnamed.HttpHelper;
import unnamed.ImServiceHub;
import unnamed.IntentRouter;
import unnamed.MessageStore;
import unnamed.OnlineStatusManager;
import unnamed.PopupBuilder;
import unnamed.ToastHelper;
import unnamed.UserSettings;

public class SingleChatActivity extends ChatActivity<ActivityChatBinding> {
   /**
    * Read by startCall, the status listener and openChatSettings, and written by loadFriendInfo
    * and the contact detail result.
    */
   private boolean isDisabled;

   private final FriendStatusListener statusListener = new FriendStatusListener() {
      @Override
      public void onStatusChanged(boolean isOnline, String uid, String deviceType) {
         // Status events for other users are dropped. This relies on chatId being non-null, which
         // both start methods require.
         if (!chatId.equals(uid)) {
            return;
         }
         // While the partner is disabled, the online indicator keeps its last state.
         if (!isDisabled) {
            onlineIv.setVisibility(isOnline ? View.VISIBLE : View.GONE);

            ContactDaoManager friendDao = ContactDaoManager.getInstance();
            // Looks the friend up with the inherited userUid field, whereas loadFriendInfo uses
            // userInfo's uid.
            ContactEntity friendInfo = friendDao.getFriend(userUid, chatId);
            updateFriendInfo(friendInfo);
         }
      }
   };

   /**
    * Registered at field initialization, because the Activity Result API requires registration
    * before the activity reaches STARTED.
    */
   private ActivityResultLauncher<Intent> manageLauncher =
           registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                   this::onManageResult);


   @Override
   public int getGroupMemberRole() {
      // A one-to-one chat has no group role, so 0 is returned.
      return 0;
   }

   @Override
   public void onPayPasswordChecked(boolean hasPayPassword) {
      // The literal arguments 1 and "0" are passed to the chat service unchanged together with the
      // checked flag.
      ImServiceHub.getInstance().getChatService().updateChatState(1, hasPayPassword, chatId, "0");
   }

   @Override
   public boolean canSendMsg() {
      return true;
   }

   @Override
   public void openChatSettings() {
      // The disabled flag is passed as it stands when settings open. A RESULT_OK return reloads
      // messages through onManageResult.
      Intent intent = SingleChatManageActivity.newIntent(this, chatId, chatName, chatAvatar, isDisabled, false);
      manageLauncher.launch(intent);
   }

   @Override
   public void onMsgExtraClick(MsgBean msg) {
      // Tapping one's own message opens one's own profile. Otherwise the sender's real uid is
      // used.
      String uid = msg.isMeSend() ? CurrentUser.getUid() : msg.getFromRealUid();
      Intent intent = IntentRouter.createIntent("com.valbevel.imsdk.contact.activity.ContactDetailActivity");
      intent.putExtra("userId", uid);
      // The result is applied only when the returned userId equals this chat's partner.
      contactDetailLauncher.launch(intent);
   }

   @Override
   public void startCall(boolean isVideoCall) {
      // A disabled partner cannot be called, and a toast explains why.
      if (isDisabled) {
         ToastHelper.showText(StringUtils.getString(R.string.member_user_disabled));
         return;
      }
      ChatSession.getInstance().startChat(chatId, chatName, chatAvatar, isVideoCall);
   }

   @Override
   public void openCardDetail(MsgBean data) {
      // The second element of the sender pair is taken as the user id to open.
      Pair<String, String> senderPair = FileMsgUtils.getSenderPair(data,true);
      Intent intent = IntentRouter.createIntent("com.valbevel.imsdk.contact.activity.ContactDetailActivity");
      intent.putExtra("userId", senderPair.second);
      contactDetailLauncher.launch(intent);
   }

   @Override
   public void showAvatarMenu(View view, MsgBean data) {
      // noop
   }

   @Override
   public boolean interceptReceivedMsg(MsgBean msg, String toId) {
      return false;
   }

   @Override
   public void checkPositionMsg(boolean isFirstLoad) {
      // The jump to the target message happens only when the chat was opened with a position and
      // this is the first page load. Later page loads skip it.
      if (isComeInWithPosition && isFirstLoad) {
         // The fingerprint and time come from the launch position, and 3 is passed through as is.
         locateMsg(positionMsgFp, positionMsgTime, 3);
      }
   }

   @Override
   public void onCustomMsgClick(MsgBean msg) {
      // noop
   }

   /** The links changed on the server (41008): the bar shows them again. */
   @Override
   public void onLinksChanged() {
      // Only entries with a non-null link are dropped before the reload. Entries whose link is
      // null stay in the bar.
      chatLinks.removeIf(item -> item.getLink() != null);
      loadChatLinks();
   }

   private void onUpFileSettingChanged(Object value) {
      // Only the exact string "false" hides the button, and the event's own value is ignored in
      // favor of the stored setting.
      if ("false".equals(UserSettings.getInstance().getUpFileSetting())) {
         scheduleDeleteBt.setVisibility(View.GONE);
      } else {
         scheduleDeleteBt.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Takes avatar, display name and disabled flag from a ContactDetailActivity result for this
    * partner. A missing isDisabled extra counts as false, and notifyDataSetChanged redraws every
    * row with the new values.
    */
   private final ActivityResultLauncher contactDetailLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
           new ActivityResultCallback<ActivityResult>() {
              @Override
              public void onActivityResult(ActivityResult result) {
                 if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                       String resultUid = data.getStringExtra("userId");
                       if (!TextUtils.isEmpty(resultUid) && chatId.equals(resultUid)) {
                          String avatar = data.getStringExtra("avatar");
                          chatAvatar = avatar;
                          chatAdapter.setChatAvatar(avatar);
                          String showName = data.getStringExtra("nickOrRemark");
                          chatName = showName;
                          chatAdapter.setChatName(showName);
                          nicknameTv.setText(showName);
                          boolean disabled = data.getBooleanExtra("isDisabled", false);
                          SingleChatActivity.this.isDisabled = disabled;
                          chatAdapter.setDisabled(disabled);
                          chatAdapter.notifyDataSetChanged();
                       }
                    }
                 }
              }
           });

   @Override
   public void onEvent() {
      super.onEvent();
      // The done callback shows the friend-apply confirmation popup.
      chatAdapter.setDoneCallback(new BaseMessageHolder.DoneCallback() {
         @Override
         public void onDone() {
            showApplyPopup();
         }
      });
      loadFriendInfo();
      // Registered after the first friend load. onDestroy removes it, and without that removal the
      // manager would keep calling into a finished screen.
      OnlineStatusManager.getInstance().addListener(statusListener);
   }

   @Override
   public void initView() {
      // Set before super.initView so the base class already sees a one-to-one chat while it builds
      // the views.
      isGroup = false;
      super.initView();
      nicknameTv.setText(chatName);
      // Same rule as onUpFileSettingChanged: only the exact string "false" hides the button, and any
      // other value, null included, shows it. Later changes arrive through the updateChatUpFile
      // event.
      if ("false".equals(UserSettings.getInstance().getUpFileSetting())) {
         scheduleDeleteBt.setVisibility(View.GONE);
      } else {
         scheduleDeleteBt.setVisibility(View.VISIBLE);
      }
      // The online state is read once here. Later changes come through statusListener.
      boolean isOnline = OnlineStatusManager.getInstance().isOnline(chatId);
      onlineIv.setVisibility(isOnline ? View.VISIBLE : View.GONE);
      LiveEventBus.get("updateChatUpFile").observe(this, this::onUpFileSettingChanged);
   }

   private void loadFriendInfo() {
      ContactDaoManager friendDao = ContactDaoManager.getInstance();
      // With no userInfo, an empty string is used as the owner uid for the lookup.
      ContactEntity friendInfo = friendDao.getFriend(userInfo == null ? "" : userInfo.getUserUid(), chatId);
      if (friendInfo != null) {
         String showName = friendInfo.getNickNameOrUserName();
         chatName = showName;
         chatAdapter.setChatName(showName);
         nicknameTv.setText(showName);

      }
      // Without a local record the partner counts as not disabled until the server replies.
      boolean disabled = friendInfo != null && friendInfo.isStatusDisabled();
      isDisabled = disabled;
      chatAdapter.setDisabled(disabled);
      updateFriendInfo(friendInfo);
      // The server reply overwrites the avatar and disabled flag but not the display name. A
      // failed request leaves the local values in place.
      HttpHelper.request(this, new FriendDetailApi()
              .setFriendUserUid(chatId)
              .setUserUid(userUid), new HttpCallback<HttpData<ContactEntity>>(new EmptyHttpListener<HttpData<ContactEntity>>()) {

         @Override
         public void onSucceed(HttpData<ContactEntity> data) {
            if (data.getData() != null) {
               chatAvatar = data.getData().getAvatar();
               isDisabled = data.getData().isStatusDisabled();
               chatAdapter.setDisabled(isDisabled);
               long canMsgTime = data.getData().getCanMsgTime();
               // A canMsgTime of 0 is ignored, and a value equal to the stored one is skipped. For
               // example, with 0 stored and 500 returned, updateCanMsgTime(500, 0) runs and 500 is
               // stored, so the next reply of 500 does nothing.
               if (canMsgTime != 0 && UserSettings.getInstance().getCanMsgTime(chatId) != canMsgTime) {
                  updateCanMsgTime(canMsgTime, 0);
                  UserSettings.getInstance().setCanMsgTime(chatId, canMsgTime);
               }
               updateFriendInfo(data.getData());
            }
         }

         @Override
         public void onFail(Exception e) {
            HttpExceptionHandler.resolveException(e, false);
         }
      });
   }

   @SuppressLint("SetTextI18n")
   private synchronized void updateFriendInfo(ContactEntity friendInfo) {
      runOnUiThread(() -> {
         ipTv.setVisibility(View.GONE);
      });
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Removed here to pair with the registration in onEvent.
      OnlineStatusManager.getInstance().removeListener(statusListener);
   }

   public static void start(Context context, String chatId, String chatName, String chatAvatar) {
      // An empty chatId returns silently and no screen opens.
      if (TextUtils.isEmpty(chatId)) return;
      Intent intent = new Intent(context, SingleChatActivity.class);
      intent.putExtra("chatId", chatId);
      intent.putExtra("chatName", chatName);
      intent.putExtra("chatAvatar", chatAvatar);
      context.startActivity(intent);
   }

   /**
    * Adds the three position extras under the names of the fields checkPositionMsg reads, so the
    * first page load jumps to the given message.
    */
   public static void startWithPosition(Context context, String chatId, String chatName, String chatAvatar, String fp, long time) {
      if (TextUtils.isEmpty(chatId)) return;
      Intent intent = new Intent(context, SingleChatActivity.class);
      intent.putExtra("chatId", chatId);
      intent.putExtra("chatName", chatName);
      intent.putExtra("chatAvatar", chatAvatar);
      intent.putExtra("isComeInWithPosition", true);
      intent.putExtra("positionMsgFp", fp);
      intent.putExtra("positionMsgTime", time);
      context.startActivity(intent);
   }

   private void onManageResult(ActivityResult result) {
      if (result.getResultCode() == RESULT_OK) {
         // Only RESULT_OK from the settings screen reloads the message list.
         loadMessages(true, null);
      }
   }

   private void showApplyPopup() {

      // Touching outside does not close the popup, so the user has to answer it.
      new PopupBuilder.Builder(this)
              .dismissOnTouchOutside(false)
              .asCustom(new FriendApplyConfirmPopup(this)
                      .setOnConfirm(() -> {
                         sendFriendApply();
                      }))
              .show();
   }

   private void sendFriendApply() {
      HttpHelper.request(this, new SendApplyApi()
              .setUserUid(CurrentUser.getUid())
              .setFriendUserUid(chatId), new HttpCallback<HttpData<Boolean>>(new EmptyHttpListener<HttpData<Boolean>>()) {

         @Override
         public void onSucceed(HttpData<Boolean> data) {
            // A null or false reply counts as failure and shows the generic failure toast.
            if (data.getData() != null && data.getData()) {
               ToastHelper.showRes(R.string.contact_apply_sent);
            } else {
               ToastHelper.showText(getString(R.string.common_operate_fail));
            }
         }
      });
   }

   @Override
   public void showAtPicker() {
      // Holds two entries, the current user first and then the chat partner.
      List<MessageAtPickerPopup.AtMember> list = new CopyOnWriteArrayList<>();
      list.add(new MessageAtPickerPopup.AtMember(MessageStore.getInstance().getCurrentUser().getUserUid(),
              MessageStore.getInstance().getCurrentUser().getAvatar(),
              MessageStore.getInstance().getCurrentUser().getNickname(),
              MessageStore.getInstance().getCurrentUser().getRoleName(),
              MessageStore.getInstance().getCurrentUser().getRoleNameEn(),
              MessageStore.getInstance().getCurrentUser().getHeadWearUrl()));
      ContactEntity contact = ContactDaoManager.getInstance().getFriend(MessageStore.getInstance().getCurrentUser().getUserUid(), chatId);
      // The partner's role and head-wear fields come from the local contact and fall back to ""
      // when no record exists.
      String roleName = contact == null ? "" : contact.getRoleName();
      String roleNameEn = contact == null ? "" : contact.getRoleNameEn();
      String headWearUrl = contact == null ? "" : contact.getHeadWearUrl();
      list.add(new MessageAtPickerPopup.AtMember(chatId, chatAvatar, chatName,roleName,roleNameEn,headWearUrl));

      // 隐藏键盘
      KeyboardUtils.hideSoftInput(getWindow());
      // The back key does not close the picker. Picking a member inserts a mention of them through
      // insertAtUser.
      new PopupBuilder.Builder(this)
              .dismissOnBackPressed(false)
              .asCustom(new MessageAtPickerPopup(this, list, "", new MessageAtPickerPopup.OnAtMemberPickListener() {
                 @Override
                 public void onPick(MessageAtPickerPopup.AtMember member) {
                    insertAtUser(member);
                 }
              }))
              .show();
   }

}
