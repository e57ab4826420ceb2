/*
 * Abstract base for a chat screen, shared by one-to-one and group chats, that keeps the visible
 * messages in msgList and shows them through ChatListAdapter. initView reads the chat from the
 * intent, builds the list and the link bar, starts the first page load, and registers the load,
 * send-status and translate listeners; onEvent uses the views and adapter set up there, so it
 * depends on initView having run first. Incoming messages, send results, read counts and
 * translations arrive through callbacks and change rows in place, matched by fp. loadedFpMap
 * records which fps are already shown and is updated together with msgList. Pending read reports
 * collect in unreadFpList and are sent every two seconds, on back and on destroy, while subclasses
 * supply permission checks, calls, menus and positioning through the abstract hooks at the end.
 */
package com.valbevel.im.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.luck.picture.lib.entity.LocalMedia;
import com.lxj.xpopup.core.BasePopupView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valbevel.base.activity.BaseActivity;
import com.valbevel.base.activity.NetCheckActivity;
import com.valbevel.base.audio.VoicePlayer;
import com.valbevel.base.http.HttpData;
import com.valbevel.base.http.HttpExceptionHandler;
import com.valbevel.base.http.api.CollectAddApi;
import com.valbevel.base.http.api.GetUserAuthorityApi;
import com.valbevel.base.http.api.UploadTranslateConfigApi;
import com.valbevel.base.http.api.UserInfoApi;
import com.valbevel.base.racing.models.BootInfo;
import com.valbevel.base.translate.TranslateEntity;
import com.valbevel.base.translate.TranslateManager;
import com.valbevel.base.view.TipsPopup;
import com.valbevel.base.view.custom.CustomRightBluePopup;
import com.valbevel.base.view.custom.RecycleViewDivider;
import com.valbevel.base.view.custom.xdivider.builder.XLinearBuilder;
import com.valbevel.base.view.web.ChatLinkActivity;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.adapter.ChatLinkRvAdapter;
import com.valbevel.im.chat.adapter.ChatListAdapter;
import com.valbevel.im.chat.adapter.TranslateModifyRvAdapter;
import com.valbevel.im.chat.api.HasPayPasswordApi;
import com.valbevel.im.chat.api.RedPacketStatusApi;
import com.valbevel.im.chat.api.StickersCollectAddApi;
import com.valbevel.im.chat.bean.DefaultTranslateConfigBean;
import com.valbevel.im.chat.bean.GroupRemoveUserBean;
import com.valbevel.im.chat.bean.StickersBean;
import com.valbevel.im.chat.databinding.ActivityChatBinding;
import com.valbevel.im.chat.pop.ChatLinkModifyPopup;
import com.valbevel.im.chat.pop.ChatLinksSettingPopup;
import com.valbevel.im.chat.pop.FileReUploadPop;
import com.valbevel.im.chat.pop.ForwardHasNotSupportTipsPopup;
import com.valbevel.im.chat.pop.MessageAtPickerPopup;
import com.valbevel.im.chat.pop.MessageDeleteConfirmPopup;
import com.valbevel.im.chat.pop.MessageMenuPopUp;
import com.valbevel.im.chat.pop.MessageResendConfirmPopup;
import com.valbevel.im.chat.pop.MessageStickersSearchPopup;
import com.valbevel.im.chat.pop.MessageWithdrawConfirmPopup;
import com.valbevel.im.chat.pop.QuitTipsPopup;
import com.valbevel.im.chat.utils.ChatListDiffCallBack;
import com.valbevel.im.chat.view.ChatBottomBar;
import com.valbevel.im.chat.view.CustomLinearLayoutManager;
import com.valbevel.im.chat.viewholder.BaseMessageHolder;
import com.valbevel.imsdk.cache.file.FileUtil;
import com.valbevel.imsdk.contact.db.ContactDaoManager;
import com.valbevel.imsdk.contact.model.ContactEntity;
import com.valbevel.imsdk.db.greendao.ConversationEntity;
import com.valbevel.imsdk.db.greendao.ConversationLastMsgEntity;
import com.valbevel.imsdk.http.api.ChatLinkGetListApi;
import com.valbevel.imsdk.netty.exception.TimeErrorException;
import com.valbevel.imsdk.netty.im.ImClientBootstrap;
import com.valbevel.imsdk.netty.im.callback.ImClientConnectStatusCallback;
import com.valbevel.imsdk.netty.im.callback.SendMediaMessageCallback;
import com.valbevel.imsdk.netty.im.callback.SendMessageCallback;
import com.valbevel.imsdk.netty.model.FileMsgContent;
import com.valbevel.imsdk.netty.model.GameStickersMsgContent;
import com.valbevel.imsdk.netty.model.GroupMember;
import com.valbevel.imsdk.netty.model.ImageMsgContent;
import com.valbevel.imsdk.netty.model.MsgBean;
import com.valbevel.imsdk.netty.model.RedPackMsgContent;
import com.valbevel.imsdk.netty.model.StickersMsgContent;
import com.valbevel.imsdk.netty.model.SystemMsgContent;
import com.valbevel.imsdk.netty.model.TextMsgContent;
import com.valbevel.imsdk.netty.model.VideoMsgContent;
import com.valbevel.imsdk.netty.model.VoiceMsgContent;
import com.valbevel.imsdk.proto.message.GameStickersMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AtMsgUtils;
import unnamed.BottomListListener;
import unnamed.ChatCache;
import unnamed.ChatLinkDeleteCallback;
import unnamed.ChatLinkListCallback;
import unnamed.ChatMessageListener;
import unnamed.ConversationCache;
import unnamed.ConversationLastMsgStore;
import unnamed.ConversationUpdateCallback;
import unnamed.DebugConfig;
import unnamed.DiceRandom;
import unnamed.DraftManager;
import unnamed.EmojiManager;
import unnamed.EmptyHttpListener;
import unnamed.ErrorCodes;
import unnamed.FileLogger;
import unnamed.FileMsgUtils;
import unnamed.FileSizeChecker;
import unnamed.GsonHolder;
import unnamed.HttpCallback;
import unnamed.HttpHelper;
import unnamed.ImConnectionManager;
import unnamed.ImMessageSender;
import unnamed.IntentRouter;
import unnamed.MediaPickHelper;
import unnamed.MediaPreviewHelper;
import unnamed.MediaSendManager;
import unnamed.MessageLoadCallback;
import unnamed.MessageMenuConfig;
import unnamed.MessageStatusListener;
import unnamed.MessageStore;
import unnamed.MsgTranslator;
import unnamed.NotificationHelper;
import unnamed.PopupBuilder;
import unnamed.PopupCallback;
import unnamed.PrefsHelper;
import unnamed.PreviewMedia;
import unnamed.ReadStatusListener;
import unnamed.ScheduleDeleteQueryCallback;
import unnamed.ServerTime;
import unnamed.TextFilter;
import unnamed.ThemeUtils;
import unnamed.ToastHelper;
import unnamed.TranslateListener;
import unnamed.UserSettings;
import unnamed.VoicePlayListener;

/**
 * The binding type is fixed to ActivityChatBinding for the base, so mBinding always has the chat
 * layout's views. The abstract methods at the end are the points a concrete one-to-one or group
 * screen must fill in.
 */
public abstract class ChatActivity<T extends ViewBinding> extends BaseActivity<ActivityChatBinding> {
    private static final String TAG = "ChatActivity";

    /**
     * Built once in initView with a transparent background and a small x and y offset. Each
     * message long-press reuses it and only changes the anchor view and the popup content.
     */
    public PopupBuilder.Builder popupBuilder;
    // 是否开启定时删除
    public boolean scheduleDeleteOn;
    /**
     * Created only in setupLinkBar, which initView calls only when linkAreaVisible is true. The
     * link methods below call it without a null check, so they are meant for screens that show the
     * link bar.
     */
    public ChatLinkRvAdapter chatLinkAdapter;
    /**
     * The per-chat sending translation setting. It is reloaded from TranslateManager in initView,
     * onResume, closeChatTranslate and when the translate-config event names this chat.
     * isTranslateEnabled decides from it whether outgoing text waits for translation.
     */
    public TranslateEntity chatTranslateSetting;
    // 是否多选
    public boolean multiSelectMode;
    public TextView nicknameTv;
    // 头部的语音、视频通话入口和链接栏的标题
    public View headerVoiceCallView;
    public View headerVideoCallView;
    public TextView linkToTv;
    public TextView cancelTv;
    /**
     * Read in initView from the boot configuration.
     */
    public String ossConfigType;
    public TextView statusTv;    // 会话状态
    public TextView ipTv;
    public ImageView backIv; // 返回
    public View rightIconIv;
    /**
     * Non-null only while the links settings popup is open. The popup's dismiss callback sets it
     * back to null, so showLinksSettingPopup never opens a second one.
     */
    public ChatLinksSettingPopup linksSettingPopup;
    public View scheduleDeleteBt;    // 定时删除
    /**
     * Set by showQuitTips and cleared by dismissQuitTips. Showing new quit tips dismisses the old
     * popup first.
     */
    public QuitTipsPopup quitTipsPopup;
    public View onlineIv;
    /**
     * Reused while it exists. A second showTipsPopup call only replaces the text of the popup
     * already shown.
     */
    public TipsPopup tipsPopup;
    public ChatListAdapter chatAdapter;
    // 聊天id
    public String chatId;
    // 发起页面时带过来的配置的聊天名字
    public String chatName;
    // 发起页面时带过来的配置对方的头像
    public String chatAvatar;
    // 当前登陆用户的信息
    public UserInfoApi.UserInfo userInfo;
    // 当前登陆用户ID
    public String userUid;
    /**
     * Taken from the launching intent in initView and again in onNewIntent. The fp and time below
     * are read only when this flag is true, so otherwise they keep their earlier values.
     */
    public boolean isComeInWithPosition;
    public String positionMsgFp;
    public long positionMsgTime;
    /**
     * The same instance is set on chatRv in initView. The scroll listener and onMultipleSelect use
     * it to find which rows are visible.
     */
    public CustomLinearLayoutManager layoutManager;
    // 消息列表的信息 数据展示用
    public final List<MsgBean> msgList = new CopyOnWriteArrayList<>();
    // 引用消息
    public MsgBean quoteMsg = null;
    // 已加载消息的 fp
    public Map<String, String> loadedFpMap = new ConcurrentHashMap<>();
    // 是否是群组
    public boolean isGroup = false;
    /**
     * Read in initView and onEvent to decide whether the link bar is built and its links loaded,
     * and by isLinkMsg to decide whether the link-list menu item is offered.
     */
    public boolean linkAreaVisible = true;
    /**
     * Set by the scroll listener and the scroll-to-bottom button. addMsgToList scrolls to a new
     * message only while it is true, so a user reading older messages is not pulled down.
     */
    public boolean atBottom = true;
    /**
     * Set from the count of the first load when that count is positive, then passed into every
     * loadMessages call.
     */
    public int loadedCount = 0;
    /**
     * Set only while it is 0, on the first layout pass, so it keeps the first visible height
     * measured. keyboardHeight is measured against it.
     */
    public int lastVisibleHeight = 0; // 上一次可视区高度
    /**
     * The first visible height minus the current one, or 0 until the height first changes. The
     * long-press menu receives it so it can place itself above the keyboard.
     */
    public int keyboardHeight = 0; // 软件盘的高度
    /**
     * The visible height from the previous layout pass. onGlobalLayoutChanged compares against it
     * to see the height grow back, which it takes as the keyboard closing.
     */
    public int prevVisibleHeight = 0;
    /**
     * Keyed by fp so a message is held only once. updateSelection fills it from checkbox clicks on
     * message rows.
     */
    public final ArrayMap<String, MsgBean> selectedMsgMap = new ArrayMap<>();
    /**
     * Registered when the activity is constructed, as the Activity Result API requires
     * registration before the activity starts. forwardMsgs launches it, and a RESULT_OK reply ends
     * multi-select mode.
     */
    public final ActivityResultLauncher<Intent> contactsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onContactsResult);
    /**
     * Launched by openFileSelector after the upload-permission check. The chosen paths come back
     * to onFileSelectorResult.
     */
    public final ActivityResultLauncher<Intent> fileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFileSelectorResult);
    /**
     * Shared by the link bar adapter and the settings popup, so both see the same items.
     * setupLinkBar puts addLinkItem at index 0, linkBarItem goes at index 1 when shown, and the
     * loaded links follow.
     */
    public final List<ChatLinkRvAdapter.LinkItem> chatLinks = new CopyOnWriteArrayList<>();
    /**
     * The item of type 1. openLinkDetail ignores type 1 items, and confirmDeleteLink ignores items
     * that have no link.
     */
    public ChatLinkRvAdapter.LinkItem addLinkItem = new ChatLinkRvAdapter.LinkItem(1);
    /**
     * The item of type 2, inserted at index 1 or removed by setLinkBarItemVisible depending on the
     * canAdd flag from the links request.
     */
    public ChatLinkRvAdapter.LinkItem linkBarItem = new ChatLinkRvAdapter.LinkItem(2);
    /**
     * Cleared while connecting or after a failed connection and set again on a successful connect.
     * While it is false, sendReadReceipts keeps the pending keys so they are sent again on the
     * next round.
     */
    public boolean isConnected = true;

    // 收到新消息
    public ChatMessageListener chatMessageListener = new ChatMessageListener() {
        @Override
        public void onChatMessageReceive(MsgBean bean, String toId) {
            LogUtils.dTag(TAG, "onChatMessageReceive: ----->" + bean.getFp() + ", to: " + toId);
            // A message is accepted when its sender is this chat or its target is this chat. Group
            // messages come from members, so the target check is what lets them through.
            if (!bean.getFromUid().equals(chatId) && !toId.equals(chatId)) {
                return;
            }
            String fp = bean.getFp();
            if (TextUtils.isEmpty(fp)) {
                return;
            }
            // A fp already shown means the message is a duplicate and is dropped. The fp is
            // recorded before the type checks, so a message that returns early below is still
            // handled only once.
            if (!TextUtils.isEmpty(loadedFpMap.get(fp))) {
                return;
            }
            loadedFpMap.put(fp, "1");
            int messageType = bean.getMessageType();
            // A type 8 message carries, in its backMsgContent, the server id of an earlier
            // message, which is removed here. The type 8 message itself then goes on to the checks
            // below and to addMsgToList, which drops it when its content is marked not to show.
            if (messageType == 8) {
                try {
                    removeMsgBySMsgId(bean.getBackMsgContent().getsMsgId());
                    chatAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (messageType == 9) {
                removeMsgBySMsgId(bean.getsMsgId());
                chatAdapter.notifyDataSetChanged();
                return;
            }
            // For this system display type the newest page is loaded again instead of appending
            // the message.
            if (bean.getMessageType() == 100 && bean.getDisplayType() == 4) {
                loadMessages(true, null);
                return;
            }
            // The kicked users' messages are removed from storage and the list, and the system
            // message itself still goes on to be added at the end.
            if (bean.getMessageType() == 100 && bean.getDisplayType() == 2044) {
                removeOperatedUsers(bean);
                chatAdapter.notifyDataSetChanged();
            }
            // The extra field holds a number of days, and "0" skips the deletion. For extra "7",
            // duration is 7 × 24 × 60 × 60 × 1000 = 604800000 ms, and messages sent before
            // localSendTime − 604800000 are deleted. This message is never added to the list, and
            // a non-numeric extra is only printed.
            if (bean.getMessageType() == 100 && bean.getDisplayType() == 2321) {
                try {
                    SystemMsgContent systemMsgContent = bean.getSystemMsgContent();
                    if (!systemMsgContent.getExtra().equals("0")) {
                        long localSendTime = bean.getLocalSendTime();
                        // 天数换算为毫秒
                        long duration = Long.parseLong(systemMsgContent.getExtra()) * 24L * 60L * 60L * 1000L;
                        doScheduleDelete(localSendTime - duration, duration);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // Extra "0" clears the schedule-delete flag and any other value sets it. Neither
            // deletes anything, and the message is still added below.
            if (bean.getMessageType() == 100 && bean.getDisplayType() == 232) {
                try {
                    if (bean.getSystemMsgContent().getExtra().equals("0")) {
                        stopScheduleDelete();
                    } else {
                        startScheduleDelete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A subclass returns true to take over the message, which keeps it out of the list.
            if (interceptReceivedMsg(bean, toId)) {
                return;
            }
            addMsgToList(bean);
        }
    };

    /**
     * Added in initView and removed in onDestroy. onConnected with false and onTokenExpired leave
     * the status text and isConnected unchanged.
     */
    public ImClientConnectStatusCallback connectStatusCallback = new ImClientConnectStatusCallback() {
        @Override
        public void onConnected(boolean success) {
            if (success) {
                isConnected = true;
                statusTv.setText(StringUtils.getString(R.string.chat_encrypted));
                // Subclass hook, called after the status text changes on a successful connect.
                onConnectedCallback();
            }
        }

        @Override
        public void onTokenExpired() {
        }

        @Override
        public void onConnecting() {
            isConnected = false;
            statusTv.setText(StringUtils.getString(R.string.connect_connecting));
        }

        @Override
        public void onConnectFailed() {
            isConnected = false;
            statusTv.setText(StringUtils.getString(R.string.connect_error));
        }
    };

    // 消息列表加载数据的动作的回调
    public MessageLoadCallback messageLoadCallback = new MessageLoadCallback() {
        @Override
        public void onFirstLoad(List<MsgBean> list, int count) {
            // Only a positive count is stored, so a later first load with count 0 keeps the
            // earlier value.
            if (count > 0) {
                loadedCount = count;
            }
            mBinding.loadingView.setVisibility(View.GONE);
            mBinding.chatRefresh.setVisibility(View.VISIBLE);
            // The whole list is replaced through a diff, not appended.
            refreshMsgList(list);
        }

        @Override
        public void onHistoryLoad(List<MsgBean> list, boolean isFirstLoad) {
            mBinding.loadingView.setVisibility(View.GONE);
            mBinding.chatRefresh.setVisibility(View.VISIBLE);
            appendHistoryMsgs(list, isFirstLoad);
        }

        @Override
        public void onLoadStart() {
            // The full-screen loading view shows only when nothing is on screen yet. A history
            // load with rows already shown keeps the list visible.
            if (chatAdapter.getItemCount() == 0) {
                mBinding.loadingView.setVisibility(View.VISIBLE);
                mBinding.chatRefresh.setVisibility(View.GONE);
            }
        }
    };

    // 待上报已读的消息
    public final List<String> unreadFpList = new ArrayList<>();
    /**
     * A copy taken under the lock in sendReadReceipts, serialized to JSON and sent, so the send
     * does not read unreadFpList while it may be cleared.
     */
    public final List<String> readFpSnapshot = new ArrayList<>();

    // 每 2 秒上报一次已读
    public final Handler periodicHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            super.handleMessage(message);
            sendReadReceipts();
            sendEmptyMessageDelayed(0, 2000L);
        }
    };

    /**
     * Created on the first game sticker play and cleared with its pending callbacks in onDestroy,
     * so a delayed update cannot run after the screen is gone.
     */
    public Handler gameHandler;

    /**
     * When the adapter reports that a game sticker started playing, the message is rewritten 3100
     * ms later with ext "1", keeping its type and result.
     */
    public final ChatListAdapter.OnGameMsgListener gameMsgListener = new ChatListAdapter.OnGameMsgListener() {
        @Override
        public void onGameMsgPlay(String fp, MsgBean bean) {
            if (gameHandler == null) {
                gameHandler = new Handler(Looper.getMainLooper());
            }
            gameHandler.postDelayed(() -> finishGameSticker(bean), 3100L);
        }

        private void finishGameSticker(MsgBean bean) {
            // The delayed callback can fire after the user leaves, so nothing is changed once the
            // activity is finishing or destroyed.
            if (!isFinishing() && !isDestroyed()) {
                // The type and result are copied from the current content and only ext changes.
                // The same bytes then become both the raw content and the parsed game content, so
                // the two stay in agreement.
                GameStickersMessage message = GameStickersMessage.newBuilder()
                        .setType(bean.getmGameStickersMsgContent().getType())
                        .setResult(bean.getmGameStickersMsgContent().getResult())
                        .setExt("1")
                        .build();
                bean.setContent(message.toByteArray());
                bean.setmGameStickersMsgContent(GameStickersMsgContent.from(message.toByteArray()));
                // The cache is updated by target id and fp, so later loads show the updated state.
                ChatCache.getInstance().updateMsgContent(bean.getTargetId(), bean.getFp(), bean.getContent());
                refreshMsgItem(bean);
            }
        }
    };

    /**
     * Created by the first "play through earpiece" menu choice and cleared in onDestroy together
     * with its delayed play.
     */
    public Handler earHandler;

    /**
     * Kept in a field so the same listener instance can be removed from the decor view in
     * onDestroy.
     */
    public ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = this::onGlobalLayoutChanged;

    // 消息发送状态监听
    public MessageStatusListener messageStatusListener = new MessageStatusListener() {
        @Override
        public void onSendStatusChanged(MsgBean bean, int status) {
            updateSendStatus(bean, status);
        }
    };

    /**
     * Added to MsgTranslator in initView and removed in onDestroy. Codes 40056 and 40422 get
     * specific handling, and other codes show the text ErrorCodes maps them to.
     */
    public TranslateListener translateListener = new TranslateListener() {
        @Override
        public void onTranslateFailed(MsgBean bean, int code) {
            // The row is refreshed first so a failed translation no longer shows as pending.
            updateMsgContent(bean);
            if (code == 40056) {
                ToastHelper.showText(getResources().getString(R.string.chat_translate_no_bind_tips));
            } else if (code == 40422) {
                // true marks a failure while translating received content, and the sending path
                // below passes false.
                onTranslateInsufficient(true);
            } else {
                ToastHelper.showText(ErrorCodes.getInstance().getMessage(code, null));
            }
        }

        @Override
        public void onTranslateStatusChanged(MsgBean bean, int sendStatus, int translateStatus) {
            updateTranslateStatus(bean, sendStatus, translateStatus);
        }

        @Override
        public void onSendTranslateFailed(MsgBean bean, int sendStatus, int code) {
            // Translate status 4 is set on the row together with the send status the callback
            // reports.
            updateTranslateStatus(bean, sendStatus, 4);
            if (code == 40056) {
                ToastHelper.showText(getResources().getString(R.string.chat_translate_no_bind_tips));
            } else if (code == 40422) {
                onTranslateInsufficient(false);
            } else {
                ToastHelper.showText(ErrorCodes.getInstance().getMessage(code, null));
            }
        }

        @Override
        public void onTranslated(MsgBean bean) {
            updateMsgContent(bean);
        }
    };

    public CustomRightBluePopup rightBluePopup;

    /**
     * Forwards one message with action 274 through startActivity, so no result comes back.
     * forwardMsgs, which handles several messages, uses contactsLauncher instead so it can leave
     * multi-select mode.
     */
    public final void forwardToContacts(MsgBean bean) {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        intent.putExtra("action", 274);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFp", bean.getFp());
        intent.putExtra("isGroupMsg", isGroup);
        startActivity(intent);
    }

    /**
     * Statuses 2, 3 and 4 count as sent. 1, set by prepareMsg while a message is queued, and -1,
     * set on a send error, do not, so forwardSelected skips pending and failed messages.
     */
    public final boolean isMsgSent(MsgBean bean) {
        return bean.getSendStatus() == 3 || bean.getSendStatus() == 2 || bean.getSendStatus() == 4;
    }

    /**
     * Re-applies the bottom menu and the current multi-select mode so the visibility of both
     * follows the updated settings.
     */
    private void onChatUpFileUpdated(Object event) {
        mBinding.chatBottomBar.updateMenuVisibility();
        setMultiMode(multiSelectMode);
    }

    // 发送表情 或 游戏表情
    public final void sendStickers(StickersBean stickersBean) {
        if (!canSendMsg()) {
            return;
        }
        MsgBean msgBean;
        // Ids "-10001" and "-10002" build a game sticker from the bean's type and result. Every
        // other id builds an ordinary sticker from its key, URLs, size and set flag.
        if (!"-10001".equals(stickersBean.getId()) && !"-10002".equals(stickersBean.getId())) {
            StickersMsgContent content = StickersMsgContent.obtain(stickersBean.getStickersKey(), stickersBean.getFileName(),
                    stickersBean.getThumbUrl(), stickersBean.getContentUrl(), stickersBean.getWidth(), stickersBean.getHeight(),
                    stickersBean.getSize(), stickersBean.isStickersSet());
            msgBean = MsgBean.obtainStickersMessage(chatId, isGroup ? 1 : 0, content);
        } else {
            GameStickersMsgContent content = GameStickersMsgContent.obtain(stickersBean.getType(), stickersBean.getResult(), "");
            msgBean = MsgBean.obtainGameStickersMessage(chatId, isGroup ? 1 : 0, content);
        }
        saveAndSendMsg(msgBean);
    }

    public final void updateTranslateMenuIcon() {
        // Guarded because it is also called through refreshTranslateSetting, for example from
        // onResume.
        if (mBinding != null && mBinding.chatBottomBar != null) {
            mBinding.chatBottomBar.getTranslateMenuWidget()
                    .setImageResource(isTranslateEnabled() ? R.drawable.icon_chat_translator_open : R.drawable.icon_chat_translator);
        }
    }

    /**
     * The picker opens only after the server confirms the "UPIMAGEVIDEOFILE" permission for this
     * user.
     */
    public void pickImageOrVideo() {
        checkUserAuthority(this::openMediaPicker, "UPIMAGEVIDEOFILE");
    }

    /**
     * Prepends a page of older messages. On the first load an empty page clears the list and the
     * fp map and only ends the refresh.
     */
    public void appendHistoryMsgs(List<MsgBean> list, boolean isFirstLoad) {
        if (isFirstLoad && list.isEmpty()) {
            loadedFpMap.clear();
            msgList.clear();
            chatAdapter.notifyDataSetChanged();
            mBinding.chatRefresh.finishRefresh();
            return;
        }
        Iterator<MsgBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            MsgBean bean = iterator.next();
            if (!loadedFpMap.containsKey(bean.getFp())) {
                loadedFpMap.put(bean.getFp(), "1");
            }
            // contains relies on MsgBean's equals. Messages already on screen are dropped from the
            // incoming list through the iterator, so the caller's list must support removal.
            if (msgList.contains(bean)) {
                iterator.remove();
            }
        }
        // History pages are older than what is shown, so they go at the front, and positions 0 to
        // size−1 are reported as inserted.
        msgList.addAll(0, list);
        chatAdapter.notifyItemRangeInserted(0, list.size());
        if (isFirstLoad) {
            // The first load jumps to the newest message at the end of the list.
            mBinding.chatRv.scrollToPosition(msgList.size() - 1);
        } else {
            chatAdapter.notifyItemRangeChanged(list.size(), list.size() + 1);
        }
        mBinding.chatRefresh.finishRefresh();
        // The 800 ms delay lets the new rows be laid out before checkPositionMsg tries to locate a
        // message among them.
        mBinding.chatRv.postDelayed(() -> onHistoryShown(isFirstLoad), 800L);
    }

    public final void confirmDeleteLink(ChatLinkRvAdapter.LinkItem item) {
        // The add item and the link-bar item carry no link and cannot be deleted.
        if (item.getLink() == null) {
            return;
        }
        CustomRightBluePopup popup = new CustomRightBluePopup(this,
                StringUtils.getString(R.string.chat_message_menu_delete),
                StringUtils.getString(R.string.chat_link_tv_delete),
                StringUtils.getString(R.string.chat_link_tv_delete_tips));
        // The request is sent only after the user confirms in the popup.
        popup.setOnConfirmClickListener(() -> onDeleteLinkConfirmed(item));
        new PopupBuilder.Builder(this)
                .hasStatusBarShadow(false)
                .isDestroyOnDismiss(true)
                .asCustom(popup)
                .show();
    }

    /**
     * 跳转网络检测
     */
    private void openNetCheck(View view) {
        startActivity(new Intent(this, NetCheckActivity.class));
    }

    private void onLinkSettingClick(View view) {
        showLinksSettingPopup();
    }

    /**
     * Run through runOnUiThread from updateTranslateStatus.
     */
    private void notifyTranslateItemChanged(int index) {
        chatAdapter.notifyItemChanged(index);
    }

    public void insertAtUser(MessageAtPickerPopup.AtMember member) {
        // A null member, for example from a cancelled picker, inserts nothing.
        if (member == null) {
            return;
        }
        mBinding.chatBottomBar.insertMentionAt(member.getUid(), member.getNickname(), false);
    }

    private void onScheduleDeleteClick(View view) {
        // 定时删除选择弹窗
        showScheduleDeletePopup();
    }

    /**
     * The old row is removed by fp. The bean keeps its fp, so when MessageStore attaches it again
     * the send callback adds it back as a new row at the end.
     */
    public final void resendMsg(MsgBean bean) {
        removeMsgByFp(bean.getFp());
        // 游戏表情重发时重新生成结果
        if (21 == bean.getMessageType() && bean.getmGameStickersMsgContent() != null) {
            try {
                GameStickersMessage message;
                if (1 == bean.getmGameStickersMsgContent().getType()) {
                    message = GameStickersMessage.newBuilder().setType(bean.getmGameStickersMsgContent().getType())
                            .setResult("" + DiceRandom.randomDice()).setExt("-1").build();
                } else if (2 == bean.getmGameStickersMsgContent().getType()) {
                    message = GameStickersMessage.newBuilder().setType(bean.getmGameStickersMsgContent().getType())
                            .setResult("" + DiceRandom.randomFinger()).setExt("-1").build();
                } else {
                    message = null;
                }
                // The raw bytes and every parsed field are updated together so the row and the
                // stored content show the same result.
                if (message != null) {
                    bean.setContent(message.toByteArray());
                    bean.getmGameStickersMsgContent().setExt(message.getExt());
                    bean.getmGameStickersMsgContent().setResult(message.getResult());
                    bean.getmGameStickersMsgContent().setGameStickersMessage(message);
                    if (chatAdapter != null) {
                        chatAdapter.refreshByFp(bean.getFp());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The server id is cleared, the status is set to 1 (queued) and the time is set to now, so
        // the message is sent as new and sorts as the latest.
        bean.setsMsgId("");
        bean.setSendStatus(1);
        bean.setLocalSendTime(ServerTime.now());
        saveAndSendMsg(bean);
    }

    /**
     * Both the global DebugConfig flag and the chat's own setting must be on. A missing chat
     * setting counts as off.
     */
    public boolean isTranslateEnabled() {
        if (DebugConfig.translateEnabled) {
            TranslateEntity entity = chatTranslateSetting;
            if (entity != null && entity.isOpenTranslate()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 点击文件消息 查看文件详情
     */
    public final void onFileMsgClick(MsgBean messageBean) {
        // Status -1 offers a re-upload that goes through dispatchMsg. Status 1, still sending,
        // does nothing, and any other status opens the file details.
        if (messageBean.getSendStatus() == -1) {
            FileReUploadPop fileReUploadPop = new FileReUploadPop(this).setOnReUploadListener(new FileReUploadPop.OnReUploadListener() {
                @Override
                public void onReUpload() {
                    dispatchMsg(messageBean);
                }
            });
            new PopupBuilder.Builder(this)
                    .isLightNavigationBar(!ThemeUtils.isDarkMode(this))
                    .hasStatusBarShadow(false)
                    .isDarkTheme(ThemeUtils.isDarkMode(this))
                    .asCustom(fileReUploadPop)
                    .show();
        } else if (messageBean.getSendStatus() != 1) {
            Intent intent = new Intent(this, FileDetailActivity.class);
            intent.putExtra("chatId", chatId);
            intent.putExtra("msgFp", messageBean.getFp());
            intent.putExtra("isGroup", isGroup);
            startActivity(intent);
        }
    }

    /**
     * Every outgoing message enters as status 1. An existing fp is kept, so a resent message stays
     * matched to its old fp by the send and status callbacks.
     */
    public final void prepareMsg(MsgBean msgBean) {
        msgBean.setSendStatus(1);
        if (TextUtils.isEmpty(msgBean.getFp())) {
            msgBean.setFp(MsgBean.getFpMsgId());
        }
    }

    /**
     * The maximum media size comes from the user settings as text, and text that does not parse
     * falls back to 200. The Object parameter and the null return match the Func1 signature that
     * checkUserAuthority expects.
     */
    private Object openMediaPicker(Object unused) {
        String maxSizeText = UserSettings.getInstance().getMediaMaxSize();
        long maxSize;
        try {
            maxSize = Long.parseLong(maxSizeText);
        } catch (Exception e) {
            e.printStackTrace();
            maxSize = 200L;
        }
        MediaPickHelper.openPicker(this, maxSize, new ChatMediaPickListener(this));
        return null;
    }

    /**
     * Only clears the flag; no messages are restored or deleted.
     */
    public final void stopScheduleDelete() {
        LogUtils.dTag(TAG, "stopScheduleDelete");
        scheduleDeleteOn = false;
    }

    /**
     * The message is built before the input and quote are cleared, so sendText still sees
     * quoteMsg.
     */
    public final void sendTextMsg(String msg, ArrayList<HashMap<String, Object>> atUserList) {
        if (!canSendMsg()) {
            return;
        }
        sendText(msg, atUserList, null, false);
        mBinding.chatBottomBar.clearInput();
        mBinding.chatBottomBar.clearQuote();
    }

    private void onContactsResult(ActivityResult result) {
        // Only a confirmed forward ends multi-select; a cancelled selection leaves the selection
        // as it is.
        if (result.getResultCode() == RESULT_OK) {
            exitMultiSelect();
        }
    }

    @Override
    public boolean onHandleOnBackPressed() {
        // Back first leaves multi-select mode and is consumed there.
        if (chatAdapter != null && chatAdapter.isMultiSelectMode()) {
            exitMultiSelect();
            return true;
        }
        // Otherwise pending read reports are flushed at once, and returning false lets the normal
        // back handling close the screen.
        periodicHandler.sendEmptyMessage(0);
        return false;
    }

    public void showTipsPopup(String tips) {
        // The input and the quote are cleared because the chat can no longer be used while these
        // tips show.
        mBinding.chatBottomBar.clearInput();
        mBinding.chatBottomBar.clearQuote();
        if (tipsPopup != null) {
            tipsPopup.setContent(tips);
            return;
        }
        // Back and outside touches do not dismiss it, and confirming closes the screen.
        tipsPopup = new TipsPopup(this, "", tips);
        tipsPopup.setOnConfirmClickListener(this::finish);
        new PopupBuilder.Builder(this)
                .hasStatusBarShadow(false)
                .dismissOnBackPressed(Boolean.FALSE)
                .dismissOnTouchOutside(Boolean.FALSE)
                .asCustom(tipsPopup)
                .show();
    }

    /**
     * Default for chats without scores: false with a null pair. Callers read second only when
     * first is true, so an override that returns true must also supply the pair.
     */
    public Pair<Boolean, Pair<Long, Long>> getGroupScoreInfo() {
        return new Pair<>(Boolean.FALSE, null);
    }

    /**
     * Used for images, video, voice and files. Unlike saveAndSendMsg it hands the message to
     * saveAndQueueMsg.
     */
    public final void saveFileMsg(MsgBean msgBean) {
        prepareMsg(msgBean);
        MessageStore.getInstance().saveAndQueueMsg(msgBean);
    }

    public final void collectStickerFromMsg(MsgBean bean) {
        // Only the sticker fields are copied into the request bean. A message with no sticker
        // content shows the generic failure toast.
        if (bean != null && bean.getStickersMsgContent() != null) {
            StickersBean stickersBean = new StickersBean();
            stickersBean.setStickersKey(bean.getStickersMsgContent().getId());
            stickersBean.setContentUrl(bean.getStickersMsgContent().getImg());
            stickersBean.setThumbUrl(bean.getStickersMsgContent().getThumbImg());
            stickersBean.setWidth(bean.getStickersMsgContent().getWidth());
            stickersBean.setHeight(bean.getStickersMsgContent().getHeight());
            stickersBean.setSize(bean.getStickersMsgContent().getSize());
            stickersBean.setIsStickersSet(bean.getStickersMsgContent().isStickersSet());
            collectSticker(stickersBean);
            return;
        }
        ToastHelper.showRes(R.string.common_operate_fail);
    }

    /**
     * The position comes from indexOf, which matches by MsgBean's equals.
     */
    public final void refreshMsgItem(MsgBean msg) {
        if (chatAdapter != null) {
            chatAdapter.notifyItemChanged(msgList.indexOf(msg));
        }
    }

    /**
     * The receiving (auto) setting is switched off, MsgTranslator reloads it, and the combined
     * configuration is uploaded.
     */
    public void closeAutoTranslate() {
        TranslateManager.getInstance().updateAutoTranslateSetting(userUid, chatId, false);
        MsgTranslator.getInstance().syncAutoTranslate(userUid, chatId);
        uploadTranslateConfig();
    }

    /**
     * On success the sticker is also added to the local collection, so pickers show it without
     * fetching again.
     */
    public final void collectSticker(StickersBean stickersBean) {
        HttpHelper.post(this,
                new StickersCollectAddApi().setUserUid(userUid).setStickersKey(stickersBean.getStickersKey())
                        .setContentUrl(stickersBean.getContentUrl()).setThumbUrl(stickersBean.getThumbUrl())
                        .setWidth(stickersBean.getWidth()).setHeight(stickersBean.getHeight()).setSize(stickersBean.getSize()),
                new HttpCallback<HttpData<String>>(new EmptyHttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<String> data) {
                        EmojiManager.getInstance().addCollectedSticker(stickersBean);
                        ToastHelper.showRes(R.string.chat_link_toast_add_success);
                    }
                });
    }

    /**
     * The answer goes to the onPayPasswordChecked hook. A reply with no data calls nothing, and
     * failures go to HttpExceptionHandler without a toast.
     */
    public final void checkPayPassword() {
        HttpHelper.post(this, new HasPayPasswordApi(MessageStore.getInstance().getCurrentUser().getUserUid()),
                new HttpCallback<HttpData<Boolean>>(new EmptyHttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<Boolean> data) {
                        if (data != null && data.getData() != null) {
                            onPayPasswordChecked(data.getData());
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        HttpExceptionHandler.resolveException(e, false);
                    }
                });
    }

    /** 定时删除 处理 */
    public void doScheduleDelete(long deleteStartTime, long duration) {
        if (deleteStartTime != -1L && duration != -1L) {
            LogUtils.dTag(TAG, "doRealScheduleDelete, deleteStartTime= " + deleteStartTime);
            // 在数据库中删除消息
            LogUtils.dTag(TAG, "doRealScheduleDelete, delete database success= "
                    + MessageStore.getInstance().deleteMsgsBefore(chatId, deleteStartTime));
            // 在消息队列中删除消息
            int deletePosition = -1;
            // deletePosition ends as the last index whose time is not after the cutoff. With times
            // [10, 20, 30, 40] and cutoff 25, it is 1 when 30 is reached, so [30, 40] stay. If
            // every time is at or before the cutoff it ends at size−1 and the list empties; if the
            // first time is already after it, it is −1 and nothing changes.
            for (int i = 0; i < msgList.size(); i++) {
                if (msgList.get(i).getLocalSendTime() > deleteStartTime) {
                    deletePosition = i - 1;
                    break;
                }
                deletePosition = i;
            }
            if (deletePosition >= 0) {
                // The kept tail is copied first, because refreshMsgList clears msgList before it
                // adds the new rows.
                List<MsgBean> remainMsgList = new CopyOnWriteArrayList<>(msgList.subList(deletePosition + 1, msgList.size()));
                LogUtils.dTag(TAG, "doRealScheduleDelete, deleteMsgList, newListSize= " + remainMsgList.size());
                refreshMsgList(remainMsgList);
            }
        }
    }

    /** Messages sent before canMsgTime are no longer shown (the chat's history was cleared then). */
    public void updateCanMsgTime(long canMsgTime, int duration) {
        // The int duration is widened to long. Only its −1 value matters, because doScheduleDelete
        // uses it just to decide whether to delete.
        doScheduleDelete(canMsgTime, duration);
    }

    private void notifySendStatusItemChanged(int index) {
        chatAdapter.notifyItemChanged(index);
    }

    /**
     * The chat settings screen comes from the subclass.
     */
    private void onRightIconClick(View view) {
        openChatSettings();
    }

    /**
     * Tapping a message that is playing stops it. Otherwise playback starts with the path from the
     * second part of getMediaPath, and useSpeaker chooses between the speaker and the earpiece.
     */
    public final void playVoice(MsgBean msg, boolean useSpeaker) {
        if (msg.isPlay()) {
            VoicePlayer.getInstance().stop();
            msg.setPlay(false);
        } else {
            Pair<Boolean, String> pathPair = FileMsgUtils.getMediaPath(msg);
            msg.setPlay(true);
            VoicePlayer.getInstance().play(new VoicePlayListener() {
                @Override
                public void onProgress(String fp, int progress) {
                    // Each progress tick redraws only this row.
                    msg.setProgress(progress);
                    refreshMsgItem(msg);
                }

                @Override
                public void onComplete(String fp) {
                    msg.setPlay(false);
                    // A received voice message is marked read with status 4 and isRead 1 when it
                    // finishes, and cached so the state survives a reload.
                    if (!msg.isMeSend()) {
                        msg.setSendStatus(4);
                        msg.setIsRead(1);
                        ChatCache.getInstance().putMsg(msg, chatId);
                    }
                    refreshMsgItem(msg);
                }

                @Override
                public void onStart(String fp) {
                    msg.setProgress(0L);
                    msg.setPlay(true);
                    refreshMsgItem(msg);
                }
            }, msg.getFp(), pathPair.second, this, useSpeaker);
            // 记录待上报已读的语音
            String readKey = msg.getsMsgId() + "_" + msg.getFromRealUid() + "_" + msg.getFp();
            if (!unreadFpList.contains(readKey)) {
                unreadFpList.add(readKey);
            }
        }
        LogUtils.dTag(TAG, "\u66f4\u65b0\u8bed\u97f3\u6d88\u606f\u72b6\u6001: ----->" + msg);
        // The row is redrawn in both branches so the play icon changes at once.
        refreshMsgItem(msg);
    }

    public final void saveAutoTranslateSetting(TranslateModifyRvAdapter.ItemBean channel, TranslateModifyRvAdapter.ItemBean language) {
        // A null channel or language is stored as empty code and name strings instead of null.
        TranslateEntity entity = new TranslateEntity();
        entity.setTranslateChannelCode(channel != null ? channel.getCode() : "");
        entity.setTranslateChannelName(channel != null ? channel.getName() : "");
        entity.setTranslateLanguageCode(language != null ? language.getCode() : "");
        entity.setTranslateLanguageName(language != null ? language.getName() : "");
        // MsgTranslator reloads the setting right after the save, so the next received message
        // uses it.
        TranslateManager.getInstance().updateAutoTranslateSetting(userUid, chatId, entity);
        MsgTranslator.getInstance().syncAutoTranslate(userUid, chatId);
    }

    public void deleteMsg(MsgBean messageBean, boolean bothSides) {
        // The loading dialog is closed in onDeleteResult whatever the result.
        showLoadingDialog("");
        checkUploadFile(messageBean);
        MessageStore.getInstance().deleteMsg(messageBean, bothSides, this::onDeleteResult);
    }

    public final void updateMsgContent(MsgBean bean) {
        // Updates for another chat are ignored. An empty chatId or target id lets the update
        // through.
        if (!TextUtils.isEmpty(chatId) && !TextUtils.isEmpty(bean.getTargetId()) && !chatId.equals(bean.getTargetId())) {
            return;
        }
        // The search runs from the newest row, and only the first match is updated.
        for (int i = msgList.size() - 1; i >= 0; i--) {
            if (msgList.get(i).getFp().equals(bean.getFp())) {
                msgList.get(i).setContent(bean.getContent());
                msgList.get(i).setTextMsgContent(bean.getTextMsgContent());
                msgList.get(i).setTranslateStatus(bean.getTranslateStatus());
                if (chatAdapter != null) {
                    int index = i;
                    // runOnUiThread runs the notify at once when already on the main thread and
                    // otherwise posts it there.
                    runOnUiThread(() -> notifyContentItemChanged(index));
                }
                break;
            }
        }
    }

    private void onLinkItemClick(BaseQuickAdapter adapter, View view, int position) {
        // getItemOrNull guards against a position that no longer exists after the links changed.
        ChatLinkRvAdapter.LinkItem chatLinkItem = chatLinkAdapter.getItemOrNull(position);
        if (chatLinkItem != null) {
            openLinkDetail(position, chatLinkItem);
        }
    }

    public final void openUrlList(MsgBean msgBean) {
        // Only text types 0 and 10 with a URL list open the chooser. Picking a URL opens the link
        // editor with that URL filled in.
        if (msgBean.getTextMsgContent().getUrls() == null) {
            return;
        }
        if (msgBean.getMessageType() == 0 || msgBean.getMessageType() == 10) {
            List<String> urls = msgBean.getTextMsgContent().getUrls();
            String[] urlArray = urls.toArray(new String[urls.size()]);
            new PopupBuilder.Builder(this)
                    .hasNavigationBar(Boolean.TRUE)
                    .asBottomList("", urlArray, null, -1, new BottomListListener() {
                        @Override
                        public void onSelect(int index, String url) {
                            showLinkModifyPopup(null, url);
                        }
                    }, com.valbevel.base.R.layout.pop_bottom_list, com.valbevel.base.R.layout.pop_bottom_list_item)
                    .show();
        }
    }

    public final void exitMultiSelect() {
        // Does nothing outside multi-select mode. Otherwise the adapter's selection is cleared and
        // the header and bottom bar are restored.
        if (chatAdapter.isMultiSelectMode()) {
            chatAdapter.clearMultiSelect();
            setMultiMode(false);
        }
    }

    public void dismissTips() {
        // Dismissed and set to null, so the next showTipsPopup builds a fresh popup.
        if (tipsPopup != null) {
            tipsPopup.dismiss();
            tipsPopup = null;
        }
    }

    public final void collectMsg(MsgBean bean) {
        CollectAddApi api = new CollectAddApi();
        HttpHelper.post(this,
                api.setUserUid(userInfo == null ? "" : userInfo.getUserUid()).setSmsgId(bean.getsMsgId())
                        .setChatType(isGroup ? "GROUP_CHAT" : "SINGLE_CHAT"),
                new HttpCallback<HttpData<Boolean>>(new EmptyHttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<Boolean> data) {
                        // Only a true result counts as success; false and null both show the
                        // failure toast.
                        if (data.getData() != null && data.getData()) {
                            ToastHelper.showRes(R.string.chat_toast_collect_success);
                        } else {
                            ToastHelper.showRes(R.string.common_operate_fail);
                        }
                    }
                });
    }

    // 按消息类型设置 ViewHolder 复用池大小
    public final void setupRecycledPool() {
        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        // The first argument is the adapter's view type and the second the number of spare holders
        // kept for it, so frequent types like 0, 10 and 19 keep 20. Types not listed keep
        // RecyclerView's default of 5.
        pool.setMaxRecycledViews(0, 20);
        pool.setMaxRecycledViews(10, 20);
        pool.setMaxRecycledViews(1, 10);
        pool.setMaxRecycledViews(2, 5);
        pool.setMaxRecycledViews(3, 10);
        pool.setMaxRecycledViews(4, 15);
        pool.setMaxRecycledViews(5, 10);
        pool.setMaxRecycledViews(6, 8);
        pool.setMaxRecycledViews(8, 8);
        pool.setMaxRecycledViews(9, 8);
        pool.setMaxRecycledViews(15, 8);
        pool.setMaxRecycledViews(12, 8);
        pool.setMaxRecycledViews(16, 8);
        pool.setMaxRecycledViews(18, 8);
        pool.setMaxRecycledViews(19, 20);
        pool.setMaxRecycledViews(20, 8);
        pool.setMaxRecycledViews(21, 8);
        pool.setMaxRecycledViews(500, 8);
        mBinding.chatRv.setRecycledViewPool(pool);
    }

    public final void loadChatLinks() {
        // Loaded links are appended after the items already in chatLinks. A failed request changes
        // nothing.
        MessageStore.getInstance().getChatLinks(chatId, isGroup, new ChatLinkListCallback() {
            @Override
            public void onSuccess(List<ChatLinkGetListApi.ChatLinkDTO> links, boolean canAdd) {
                if (links != null) {
                    for (ChatLinkGetListApi.ChatLinkDTO dto : links) {
                        chatLinks.add(new ChatLinkRvAdapter.LinkItem(dto));
                    }
                    refreshLinksSettingPopup();
                }
                // Called even when links is null, so the link-bar item still follows the canAdd
                // flag.
                setLinkBarItemVisible(canAdd);
                chatLinkAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    public final void startScheduleDelete() {
        LogUtils.dTag(TAG, "startScheduleDelete");
        scheduleDeleteOn = true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The extra is read again from the new intent, and the fp and time are replaced only when
        // the flag is set.
        isComeInWithPosition = intent.getBooleanExtra("isComeInWithPosition", false);
        if (isComeInWithPosition) {
            positionMsgFp = intent.getStringExtra("positionMsgFp");
            positionMsgTime = intent.getLongExtra("positionMsgTime", 0L);
        }
        // true makes checkPositionMsg treat this as a fresh entry.
        checkPositionMsg(true);
    }

    @Override
    public void onDestroy() {
        try {
            // The adapter is detached before being released so the RecyclerView no longer calls
            // into it.
            mBinding.chatRv.setAdapter(null);
            chatAdapter.release();
            // Pending game-sticker updates and earpiece plays are dropped so they cannot touch a
            // destroyed screen.
            if (gameHandler != null) {
                gameHandler.removeCallbacksAndMessages(null);
                gameHandler = null;
            }
            if (earHandler != null) {
                earHandler.removeCallbacksAndMessages(null);
                earHandler = null;
            }
        } catch (Exception e) {
        }
        // Sent before the listeners are removed, as the last report from this screen.
        sendReadReceipts();
        super.onDestroy();
        // Every listener added in initView is removed, so singletons no longer hold this activity.
        ImConnectionManager.getInstance().removeConnectListener(connectStatusCallback);
        VoicePlayer.getInstance().onDestroy();
        MessageStore.getInstance().onChatClosed(chatId);
        MediaSendManager.getInstance().removeStatusListener(messageStatusListener);
        MsgTranslator.getInstance().removeListener(translateListener);
        View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        // Stops the two-second read-report loop.
        periodicHandler.removeCallbacksAndMessages(null);
    }

    // 按消息类型重发
    public final void dispatchMsg(MsgBean bean) {
        // Types 0 and 10 resend as text, types 1, 2, 4 and 5 go through resendFileMsg, and 3, 6,
        // 12, 18 and 21 go through resendMsg. Any other type is left as it is. For example, type 0
        // leaves the switch at its break and reaches sendText.
        int messageType = bean.getMessageType();
        if (messageType != 10) {
            if (messageType == 12 || messageType == 18 || messageType == 21) {
                resendMsg(bean);
                return;
            }
            switch (messageType) {
                case 0:
                    break;
                case 1:
                case 2:
                case 4:
                case 5:
                    resendFileMsg(bean);
                    return;
                case 3:
                case 6:
                    resendMsg(bean);
                    return;
                default:
                    return;
            }
        }
        sendText(null, null, bean, true);
    }

    /**
     * 处理接收到的踢人操作
     */
    public final void removeOperatedUsers(MsgBean msgBean) {
        // The content is parsed as JSON into GroupRemoveUserBean; a parse error is not caught
        // here. A null user list removes nothing.
        String content = msgBean.getContent();
        Collection<GroupRemoveUserBean.OperatedUsersDTO> operatedUsers = GsonHolder.getGson()
                .fromJson(content, GroupRemoveUserBean.class).getOperatedUsers();
        if (operatedUsers == null) {
            return;
        }
        // Only the uids are passed on.
        removeUsers(operatedUsers.stream().map(GroupRemoveUserBean.OperatedUsersDTO::getUid).toArray(String[]::new));
    }

    private void onAddLinkClick(View view) {
        showLinkModifyPopup(null, null);
    }

    public final void openStickersPackage(MsgBean bean) {
        // The sticker id identifies the package to open.
        StickersPackageActivity.start(this, chatId, bean.getStickersMsgContent().getId());
    }

    public void setLinkBarItemVisible(boolean visible) {
        // Hiding removes the item wherever it is. Showing adds it only when missing, at index 1,
        // right after addLinkItem.
        if (!visible) {
            chatLinks.remove(linkBarItem);
            chatLinkAdapter.notifyDataSetChanged();
            refreshLinksSettingPopup();
        } else if (!chatLinks.contains(linkBarItem)) {
            // add at index 1 needs at least one item already in the list, which setupLinkBar
            // guarantees by adding addLinkItem.
            chatLinks.add(1, linkBarItem);
            chatLinkAdapter.notifyDataSetChanged();
            refreshLinksSettingPopup();
        }
    }

    private void onWithdrawResult(String fp, boolean result) {
        // On success the withdrawn row is removed by fp, and otherwise a toast shows.
        hideDialog();
        if (result) {
            removeMsgByFp(fp);
        } else {
            ToastHelper.showRes(R.string.chat_message_toast_withdraw_fail);
        }
    }

    private void onTranslateConfigUpdated(String updatedChatId) {
        // Only an event naming this chat reloads the setting. An empty or other chat id is
        // ignored.
        if (TextUtils.isEmpty(updatedChatId)) {
            return;
        }
        if (!updatedChatId.equals(chatId)) {
            return;
        }
        refreshTranslateSetting();
    }

    private void onForwardTipsConfirmed(ArrayList<String> fpList, boolean merge) {
        forwardMsgs(fpList, merge);
    }

    private void onDeleteResult(String fp, boolean result) {
        // The dialog from deleteMsg is closed first, and the row leaves the list only when the
        // delete succeeded.
        hideDialog();
        if (result) {
            removeMsgByFp(fp);
        } else {
            ToastHelper.showRes(R.string.chat_message_toast_delete_fail);
        }
    }

    /**
     * Subclass hook that receives the result of checkPayPassword.
     */
    public void onPayPasswordChecked(boolean hasPayPassword) {
    }

    @Override
    public void initView() {
        // Two intent forms are accepted: one carries "sessionId" and "senderAvatar", the other
        // "chatId" and "chatAvatar".
        if (getIntent().hasExtra("sessionId")) {
            chatId = getIntent().getExtras().getString("sessionId");
            chatName = getIntent().getExtras().getString("chatName");
            chatAvatar = getIntent().getExtras().getString("senderAvatar");
        } else {
            chatId = getIntent().getStringExtra("chatId");
            chatName = getIntent().getStringExtra("chatName");
            chatAvatar = getIntent().getStringExtra("chatAvatar");
        }
        isComeInWithPosition = getIntent().getBooleanExtra("isComeInWithPosition", false);
        if (isComeInWithPosition) {
            positionMsgFp = getIntent().getStringExtra("positionMsgFp");
            positionMsgTime = getIntent().getLongExtra("positionMsgTime", 0L);
        }
        // A missing user info leaves userUid empty, which also makes restoreLastMsg return at
        // once.
        userInfo = UserSettings.getInstance().getUserInfo();
        userUid = userInfo == null ? "" : userInfo.getUserUid();
        // Reads the type from the boot configuration.
        ossConfigType = UserSettings.getInstance().getBootInfo().getConfigInfo().getOss_config_type();

        // The notification is cleared, and restoreLastMsg runs before the first load, so the cache
        // has at least the last message.
        NotificationHelper.getInstance().clearNotification(chatId);
        restoreLastMsg();

        // 设定聊天框的宽高自适应键盘和按键弹起
        mBinding.chatBottomBar.setCustomRecyclerView(mBinding.chatRv).setContentView(mBinding.rlChatContentListRoot);

        backIv = mBinding.getRoot().findViewById(R.id.header_left_back_iv);
        rightIconIv = mBinding.getRoot().findViewById(R.id.header_right_icon_iv);
        scheduleDeleteBt = mBinding.getRoot().findViewById(R.id.bt_schedule_delete);
        nicknameTv = mBinding.getRoot().findViewById(R.id.header_nickname_tv);
        headerVoiceCallView = mBinding.getRoot().findViewById(R.id.header_voice_call_tv);
        headerVideoCallView = mBinding.getRoot().findViewById(R.id.header_video_call_tv);
        linkToTv = mBinding.getRoot().findViewById(R.id.link_to_tv);
        ipTv = mBinding.getRoot().findViewById(R.id.header_ip_tv);
        cancelTv = mBinding.getRoot().findViewById(R.id.header_right_cancel_tv);
        onlineIv = mBinding.getRoot().findViewById(R.id.iv_online);
        statusTv = mBinding.getRoot().findViewById(R.id.textView);

        // 适配器列表
        chatAdapter = new ChatListAdapter(msgList, chatId, isGroup, this);
        chatAdapter.setMyAvatar(userInfo == null ? null : userInfo.getAvatar());
        chatAdapter.setMyNickname(userInfo == null ? null : userInfo.getNickname());
        chatAdapter.setChatAvatar(chatAvatar);
        chatAdapter.setChatName(chatName);
        // For single chats, the friend's role names, when the contact exists, are passed to the
        // adapter.
        if (!isGroup) {
            ContactEntity contactEntity = ContactDaoManager.getInstance().getFriend(userUid, chatId);
            if (contactEntity != null) {
                chatAdapter.setRoleName(new Pair<>(contactEntity.getRoleName(), contactEntity.getRoleNameEn()));
            }
        }
        layoutManager = new CustomLinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mBinding.chatRv.setLayoutManager(layoutManager);
        mBinding.chatRv.setAdapter(chatAdapter);
        // The divider comes from a drawable and is added once, since initView runs once per
        // activity.
        mBinding.chatRv.addItemDecoration(new RecycleViewDivider(getApplicationContext(), RecyclerView.VERTICAL, R.drawable.divider_chat, true));

        // 设置条目已知大小，提升性能
        mBinding.chatRv.setHasFixedSize(true);
        // 禁用默认动画，减少开销
        disableItemAnimator();
        // 优化 ViewHolder 复用池
        setupRecycledPool();

        // 消息列表加载数据的动作的回调
        MessageStore.getInstance().registerLoadCallback(chatId, messageLoadCallback);

        // true with no anchor message asks for the newest page. The result arrives through
        // messageLoadCallback.
        loadMessages(true, null);
        popupBuilder = new PopupBuilder.Builder(this)
                .hasShadowBg(Boolean.FALSE)
                .offsetY(SizeUtils.dp2px(20.0F))
                .offsetX(SizeUtils.dp2px(6.0F));
        // Watches the decor view's layout to measure the keyboard. onDestroy removes the same
        // listener.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        // 还原草稿
        String chatDraftString = DraftManager.getInstance().getDraft(chatId);
        // A saved draft is parsed as text content and restores both the text and its mentions.
        if (!TextUtils.isEmpty(chatDraftString)) {
            TextMsgContent textMsgContent = TextMsgContent.from(chatDraftString);
            mBinding.chatBottomBar.setInputTextWithAt(textMsgContent.getContent(), textMsgContent.getAtUsers());
        }
        // 去除未读标记
        MessageStore.getInstance().markRead(chatId);
        // 消息发送状态监听
        MediaSendManager.getInstance().addStatusListener(messageStatusListener);
        MsgTranslator.getInstance().addListener(translateListener);

        // Whether the link area is built and shown depends on linkAreaVisible.
        mBinding.areaLink.setVisibility(linkAreaVisible ? View.VISIBLE : View.GONE);
        if (linkAreaVisible) {
            setupLinkBar();
            updateLinkVisibility();
        }

        // 音视频通话入口是否显示
        BootInfo bootInfo = UserSettings.getInstance().getBootInfo();
        // The call entries stay visible unless the configuration exists and its flag is not 1. A
        // missing boot info shows them, and a flag of 0 hides them.
        boolean enableAudioAndVideoCalls = !(bootInfo != null && bootInfo.getConfigInfo() != null
                && bootInfo.getConfigInfo().getEnableAudioAndVideoCalls() != 1);
        mBinding.chatBottomBar.getVideoCallMenuWidget().setVisibility(enableAudioAndVideoCalls ? View.VISIBLE : View.GONE);
        mBinding.chatBottomBar.getVoiceCallMenuWidget().setVisibility(enableAudioAndVideoCalls ? View.VISIBLE : View.GONE);

        // 获取聊天翻译配置
        chatTranslateSetting = TranslateManager.getInstance().getChatTranslateSetting(userUid, chatId);
        // The first read report goes out two seconds after opening.
        periodicHandler.sendEmptyMessageDelayed(0, 2000L);
        // The conversation's unread count is reset only when the conversation is in the cache.
        ConversationEntity entity = ConversationCache.getInstance().getConversation(chatId);
        if (entity != null) {
            clearConversationUnread(entity);
        }
        // Connection status changes update statusTv from now on.
        ImConnectionManager.getInstance().addConnectListener(connectStatusCallback);
    }

    public void onConnectedCallback() {
    }

    // 用会话最后一条消息补全缓存
    public final void restoreLastMsg() {
        // Fills an empty cache for this chat from the stored last message so the first page has at
        // least that message. It returns when the chat or user id is empty, when the cache already
        // has messages, or when the stored message has no server id.
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(userUid)) {
            return;
        }
        if (ChatCache.getInstance().hasMsgs(chatId)) {
            return;
        }
        ConversationLastMsgEntity lastMsgEntity = ConversationLastMsgStore.getInstance().get(userUid, chatId);
        if (lastMsgEntity == null || TextUtils.isEmpty(lastMsgEntity.getsMsgId())) {
            return;
        }
        // Every stored field is copied across, and the target is set to this chat so the cache
        // entry belongs to it.
        MsgBean cachedLastMsg = new MsgBean(lastMsgEntity.getDisplayType());
        cachedLastMsg.setFp(lastMsgEntity.getFp());
        cachedLastMsg.setsMsgId(lastMsgEntity.getsMsgId());
        cachedLastMsg.setMeSend(lastMsgEntity.getIsMeSend());
        cachedLastMsg.setLocalSendTime(lastMsgEntity.getLocalSendTime());
        cachedLastMsg.setSendStatus(lastMsgEntity.getSendStatus());
        cachedLastMsg.setRoleName(lastMsgEntity.getRoleName());
        cachedLastMsg.setRoleNameEn(lastMsgEntity.getRoleNameEn());
        cachedLastMsg.setHeadWearUrl(lastMsgEntity.getHeadWearUrl());
        cachedLastMsg.setContent(lastMsgEntity.getContent());
        cachedLastMsg.setMessageType(lastMsgEntity.getMessageType());
        cachedLastMsg.setMessage_mode(lastMsgEntity.getMessage_mode());
        cachedLastMsg.setUploadFileStatus(lastMsgEntity.getUploadFileStatus());
        cachedLastMsg.setUpload(lastMsgEntity.isUpload());
        cachedLastMsg.setFilePath(lastMsgEntity.getFilePath());
        cachedLastMsg.setLocalFilePath(lastMsgEntity.getLocalFilePath());
        cachedLastMsg.setFileName(lastMsgEntity.getFileName());
        cachedLastMsg.setThumbPath(lastMsgEntity.getThumbPath());
        cachedLastMsg.setLocalFileThumbPath(lastMsgEntity.getLocalFileThumbPath());
        cachedLastMsg.setFileThumbName(lastMsgEntity.getFileThumbName());
        cachedLastMsg.setIsRead(lastMsgEntity.getIsRead());
        cachedLastMsg.setMsgStatus(lastMsgEntity.getMsgStatus());
        cachedLastMsg.setFromNickName(lastMsgEntity.getFromNickName());
        cachedLastMsg.setFromDisableStatus(lastMsgEntity.getFromDisableStatus());
        cachedLastMsg.setFromRealName(lastMsgEntity.getFromRealName());
        cachedLastMsg.setFromAvatar(lastMsgEntity.getFromAvatar());
        cachedLastMsg.setFromUid(lastMsgEntity.getFromUid());
        cachedLastMsg.setExpireTime(lastMsgEntity.getExpireTime());
        cachedLastMsg.setQuoteID(lastMsgEntity.getQuoteID());
        cachedLastMsg.setNoticeID(lastMsgEntity.getNoticeID());
        cachedLastMsg.setFromRealUid(lastMsgEntity.getFromRealUid());
        cachedLastMsg.setSendReadCount(lastMsgEntity.getSendReadCount());
        cachedLastMsg.setSendTotalCount(lastMsgEntity.getSendTotalCount());
        cachedLastMsg.setTranslateStatus(lastMsgEntity.getTranslateStatus());
        cachedLastMsg.setTargetId(chatId);
        ChatCache.getInstance().putMsg(cachedLastMsg, chatId);
        // In a group the sender may not be a cached member yet, so a member with the sender's uid,
        // nickname and avatar is added for the row to show.
        if (isGroup && !ChatCache.getInstance().hasMember(chatId, cachedLastMsg.getFromRealUid())) {
            GroupMember groupMember = new GroupMember();
            groupMember.setUserUid(cachedLastMsg.getFromRealUid());
            groupMember.setUserNickname(cachedLastMsg.getFromNickName());
            groupMember.setUserAvatar(cachedLastMsg.getFromAvatar());
            ChatCache.getInstance().putMember(chatId, groupMember);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up changes made on the translation settings screen when returning to this one.
        refreshTranslateSetting();
    }

    private void onCancelClick(View view) {
        // Runs the same back handling as the system back button, including leaving multi-select
        // mode.
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * 消息列表加载出数据后更新到 adapter 展示
     */
    public void refreshMsgList(List<MsgBean> newList) {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Pair<Boolean, DiffUtil.DiffResult>>() {
            @Override
            public Pair<Boolean, DiffUtil.DiffResult> doInBackground() {
                // Taken before the update. It is true when the list is empty or the last visible
                // row is the last message, so a reader scrolled up is left where they are.
                boolean wasAtBottom = msgList.isEmpty()
                        || ((LinearLayoutManager) mBinding.chatRv.getLayoutManager()).findLastVisibleItemPosition() == msgList.size() - 1;
                // The fp map is rebuilt from the new list only; the fps of rows not in it are
                // forgotten.
                loadedFpMap.clear();
                CopyOnWriteArrayList<MsgBean> oldList = new CopyOnWriteArrayList<>(msgList);
                List<MsgBean> emptyTextMsgs = new ArrayList<>(newList.size());
                // Type 0 messages whose JSON has no text are collected and then removed from
                // newList by equals, so the caller's list is changed as well.
                for (int i = newList.size() - 1; i >= 0; i--) {
                    if (!loadedFpMap.containsKey(newList.get(i).getFp())) {
                        loadedFpMap.put(newList.get(i).getFp(), "1");
                    }
                    // 过滤内容为空的文字消息
                    if (newList.get(i).getMessageType() == 0) {
                        MsgBean.TxtContent txtContent = new Gson().fromJson(newList.get(i).getContent(), MsgBean.TxtContent.class);
                        if (txtContent == null || TextUtils.isEmpty(txtContent.getmContent())) {
                            emptyTextMsgs.add(newList.get(i));
                        }
                    }
                }
                if (emptyTextMsgs.size() > 0) {
                    for (MsgBean msgBean : emptyTextMsgs) {
                        newList.remove(msgBean);
                    }
                }
                // true lets DiffUtil detect moved rows. The old side is a copy taken above, so
                // later changes to msgList do not affect the diff.
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ChatListDiffCallBack(oldList, newList), true);
                return new Pair<>(wasAtBottom, diffResult);
            }

            @Override
            public void onSuccess(Pair<Boolean, DiffUtil.DiffResult> result) {
                // This runs on the main thread. The list changes here, with the diff dispatched
                // right after, and the scroll follows only if the view was at the bottom before.
                msgList.clear();
                msgList.addAll(newList);
                result.second.dispatchUpdatesTo(chatAdapter);
                // With three messages and the last one visible before, wasAtBottom is true and the
                // view jumps to the new last row.
                if (result.first && !msgList.isEmpty()) {
                    mBinding.chatRv.scrollToPosition(msgList.size() - 1);
                }
            }
        });
    }

    private void onMergeForwardClick(View view) {
        // true asks for a merged forward; onSingleForwardClick passes false.
        forwardSelected(true);
    }

    private void onScheduleDeleteSelected(int index, String text) {
        // Index 0 maps to 1 day, 1 to 7 and 2 to 30. Index 3, the close item shown only while the
        // schedule is on, maps to 0.
        int days = index != 0 ? index != 1 ? index != 2 ? 0 : 30 : 7 : 1;
        MessageStore.getInstance().setScheduleDelete(chatId, days, isGroup, new ChatScheduleDeleteHandler(this));
    }

    /**
     * Subclass hook, called by setMultiMode before afterMultiModeChanged.
     */
    public void onMultiModeChanged(boolean multi) {
    }

    private void onScrollBottomClick(View view) {
        // Jumps without animation to the last row and hides the arrow until the scroll listener
        // shows it again.
        mBinding.chatRv.scrollToPosition(msgList.size() - 1);
        mBinding.scrollBottomIv.setVisibility(View.GONE);
        atBottom = true;
    }

    public void deleteMsgs(List<MsgBean> list, boolean bothSides) {
        // One dialog covers the whole batch, and onBatchDeleteResult closes it.
        showLoadingDialog("");
        for (MsgBean bean : list) {
            checkUploadFile(bean);
        }
        MessageStore.getInstance().deleteMsgs(list, bothSides, this::onBatchDeleteResult);
    }

    public final void setupLinkBar() {
        // Must run before loadChatLinks and setLinkBarItemVisible, since it creates the adapter
        // they use and puts addLinkItem at index 0.
        chatLinkAdapter = new ChatLinkRvAdapter(chatLinks);
        chatLinkAdapter.setOnItemClickListener(this::onLinkItemClick);
        mBinding.rvLink.setAdapter(chatLinkAdapter);
        // Transparent 10-unit spacing, including after the last item.
        mBinding.rvLink.addItemDecoration(new XLinearBuilder(this).setSpacing(10.0F).setShowLastLine(true).setColor(Color.TRANSPARENT).build());
        chatLinks.add(addLinkItem);
        chatLinkAdapter.notifyDataSetChanged();
    }

    private void onSingleForwardClick(View view) {
        forwardSelected(false);
    }

    public final void refreshTranslateSetting() {
        // Reads the stored setting again and updates the translate icon to match.
        chatTranslateSetting = TranslateManager.getInstance().getChatTranslateSetting(userUid, chatId);
        updateTranslateMenuIcon();
    }

    // 上报已读消息
    public final void sendReadReceipts() {
        // Nothing is sent while the list is empty.
        if (!unreadFpList.isEmpty()) {
            // The snapshot is taken under the lock. When not connected, the pending keys stay
            // queued and are sent again on the next round, while this snapshot is still sent.
            synchronized (unreadFpList) {
                readFpSnapshot.clear();
                readFpSnapshot.addAll(unreadFpList);
                if (isConnected) {
                    unreadFpList.clear();
                }
            }
            // A group report names the group, and a single-chat report passes an empty id. The
            // keys go as one JSON array.
            ImMessageSender.getInstance().send(MsgBean.obtainUnReadMessages(isGroup ? chatId : "", isGroup,
                    GsonHolder.getGson().toJson(readFpSnapshot)));
        }
    }

    /**
     * Called for bottom-menu ids not handled by this class.
     */
    public void onOtherMenuClick() {
    }

    public final void forwardSelected(boolean merge) {
        // Only messages that are both sent and of a forwardable type are kept.
        ArrayList<String> fpList = new ArrayList<>();
        for (MsgBean bean : chatAdapter.getSelectedMsgs()) {
            if (isMsgSent(bean) && isForwardable(bean)) {
                fpList.add(bean.getFp());
            }
        }
        // If any selected message was left out, a tip shows first and the rest are forwarded only
        // after confirmation. With three selected and one failed, fpList holds two, so the tip
        // shows.
        if (fpList.size() != chatAdapter.getSelectedMsgs().size()) {
            ForwardHasNotSupportTipsPopup popup = new ForwardHasNotSupportTipsPopup(this);
            new PopupBuilder.Builder(this)
                    .hasStatusBarShadow(false)
                    .asCustom(popup)
                    .show();
            popup.setOnConfirmClickListener(() -> onForwardTipsConfirmed(fpList, merge));
            return;
        }
        forwardMsgs(fpList, merge);
    }

    private void onDeleteLinkConfirmed(ChatLinkRvAdapter.LinkItem item) {
        // Runs once the user confirms in the delete popup.
        deleteLinkRequest(item);
    }

    public final void deleteLinkRequest(ChatLinkRvAdapter.LinkItem item) {
        showLoadingDialog("");
        // Deletes by the link's tag id. On success the item leaves the shared list, so the bar and
        // an open settings popup both update.
        MessageStore.getInstance().deleteChatLink(chatId, item.getLink().getTagId(), isGroup, new ChatLinkDeleteCallback() {
            @Override
            public void onSuccess(ChatLinkGetListApi.ChatLinkDTO dto) {
                hideDialog();
                chatLinks.remove(item);
                chatLinkAdapter.notifyDataSetChanged();
                refreshLinksSettingPopup();
                ToastHelper.showRes(R.string.chat_link_toast_delete_success);
            }

            @Override
            public void onFail(int code, String msg) {
                hideDialog();
                ToastHelper.showText(ErrorCodes.getInstance().getMessage(code, msg));
                // Code 41008 also calls the onLinksChanged hook.
                if (code == 41008) {
                    onLinksChanged();
                }
            }
        });
    }

    public boolean canTranslate(MsgBean bean) {
        // A message this user sent is translatable when its text content has a real shown
        // translation; a received message needs a local translation. Only types 0 and 10 qualify.
        if (bean.isMeSend()) {
            return isTextMsg(bean) && bean.getTextMsgContent() != null
                    && !TextUtils.isEmpty(bean.getTextMsgContent().getRealShowTranslate());
        }
        return isTextMsg(bean) && bean.getTextMsgContent() != null
                && !TextUtils.isEmpty(bean.getTextMsgContent().getTranslateLocal());
    }

    public final boolean isLinkMsg(MsgBean msg) {
        // The URL-list menu item needs the link area, the link feature, a text type (0 or 10) and
        // a non-empty URL list.
        if (msg == null) {
            return false;
        }
        if (!linkAreaVisible) {
            return false;
        }
        if (!isLinkFeatureEnabled()) {
            return false;
        }
        if (msg.getMessageType() != 0 && msg.getMessageType() != 10) {
            return false;
        }
        return msg.getTextMsgContent().getUrls() != null && !msg.getTextMsgContent().getUrls().isEmpty();
    }

    public void exitChat() {
        // 退出聊天，清空消息记录
        if (!"100002".equals(chatId)) {
            if (isGroup) {
                MessageStore.getInstance().clearGroupMessages(chatId);
            } else {
                MessageStore.getInstance().clearSingleMessages(chatId);
            }
        }
        // 关闭除首页外的所有界面
        for (Activity activity : ActivityUtils.getActivityList()) {
            if (activity.getClass().getSimpleName().equals("MainActivity")) {
                continue;
            }
            activity.finish();
        }
    }

    /** The user is out of the group (left, removed or dissolved) and no tips show: the chat closes. */
    public void onLeftGroup() {
        exitChat();
    }

    /** The group's history changed for everyone: the newest page is loaded afresh. */
    public void resetChat() {
        loadMessages(true, null);
    }

    public void forwardMsgs(ArrayList<String> fpList, boolean merge) {
        // Action 275 sends the fp list and the merge flag. The launcher's result ends multi-select
        // when the forward is confirmed.
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        intent.putExtra("action", 275);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFpList", fpList);
        intent.putExtra("isGroupMsg", isGroup);
        intent.putExtra("isMergeMsg", merge);
        contactsLauncher.launch(intent);
    }

    // 选中列表中第一个完整可见的消息
    private void onMultipleSelect(View view) {
        // Stops when no row is visible or laid out.
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
            return;
        }
        View itemView = layoutManager.findViewByPosition(firstVisibleItemPosition);
        if (itemView == null) {
            return;
        }
        // The first visible row may have no checkbox, so later rows are searched for the first one
        // that has it.
        View checkBox = itemView.findViewById(R.id.checkBox);
        if (checkBox == null) {
            for (int newPosition = firstVisibleItemPosition + 1; newPosition < chatAdapter.getItemCount(); newPosition++) {
                View nextItemView = layoutManager.findViewByPosition(newPosition);
                if (nextItemView != null) {
                    checkBox = nextItemView.findViewById(R.id.checkBox);
                    if (checkBox != null) {
                        firstVisibleItemPosition = newPosition;
                        break;
                    }
                }
            }
        }
        if (checkBox == null) {
            return;
        }
        int[] checkBoxLocation = new int[2];
        checkBox.getLocationInWindow(checkBoxLocation);
        int[] lineLocation = new int[2];
        mBinding.vLine.getLocationInWindow(lineLocation);
        int[] rvLocation = new int[2];
        mBinding.chatRv.getLocationInWindow(rvLocation);
        // A y of 0 is taken to mean not laid out yet, and nothing is selected.
        if (checkBoxLocation[1] == 0 || rvLocation[1] == 0) {
            return;
        }
        // Compares y positions within the window.
        if (checkBoxLocation[1] < rvLocation[1]) {
            // checkBox 在列表上方被遮挡，选中下一条
            if (firstVisibleItemPosition + 1 < chatAdapter.getItemCount()) {
                chatAdapter.toggleSelect(firstVisibleItemPosition + 1);
            }
            return;
        }
        int checkBoxHeight = checkBox.getHeight();
        if (checkBoxHeight <= 0) {
            return;
        }
        // The row is chosen when its checkbox's top is at or below vLine's y minus the checkbox
        // height plus 2. With vLine at 300, a 40-pixel checkbox and a checkbox y of 270, 300 − 40
        // + 2 = 262 ≤ 270 picks this row; a checkbox y of 250 picks the next one.
        if (lineLocation[1] - checkBoxHeight + 2 <= checkBoxLocation[1]) {
            chatAdapter.toggleSelect(firstVisibleItemPosition);
        } else if (firstVisibleItemPosition + 1 < chatAdapter.getItemCount()) {
            chatAdapter.toggleSelect(firstVisibleItemPosition + 1);
        }
    }

    public boolean isTextMsg(MsgBean bean) {
        // Types 0 and 10 count as text; null is not text.
        return bean != null && (bean.getMessageType() == 0 || 10 == bean.getMessageType());
    }

    public final void updateMultiCount(int count, boolean forwardDisabled) {
        // The three labels show the selected count through their templates. The forward buttons
        // are disabled when the adapter reports that some selection cannot be forwarded.
        mBinding.mergeForwardTv.setEnabled(!forwardDisabled);
        mBinding.singleForwardTv.setEnabled(!forwardDisabled);
        mBinding.mergeForwardTv.setText(StringUtils.getString(R.string.chat_message_multi_operation_merge_forward_template,
                count));
        mBinding.singleForwardTv.setText(StringUtils.getString(R.string.chat_message_multi_operation_single_forward_template,
                count));
        mBinding.deleteTv.setText(StringUtils.getString(R.string.chat_message_multi_operation_delete_template,
                count));
    }

    // 检查用户权限，有权限才执行
    public final void checkUserAuthority(Utils.Func1<Object, Object> action, String authorityType) {
        GetUserAuthorityApi api = new GetUserAuthorityApi();
        // The action runs only when the server answers true for this permission type; any other
        // answer shows a failure toast.
        HttpHelper.post(this, api.setUserUid(userInfo == null ? "" : userInfo.getUserUid()).setAuthorityType(authorityType),
                new HttpCallback<HttpData<Boolean>>(new EmptyHttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<Boolean> data) {
                        if (data.getData() != null && data.getData()) {
                            action.call(null);
                        } else {
                            ToastHelper.showRes(R.string.get_user_authority_fail);
                        }
                    }
                });
    }

    // 从数据库读取指定消息之后的消息并定位
    public void loadMsgsAround(String targetChatId, String fp, long sendTime, int mode) {
        // Replaces the list with messages read from the database starting at the given message,
        // for when locateMsg cannot find it among the loaded rows.
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<List<MsgBean>>() {
            @Override
            public List<MsgBean> doInBackground() {
                // Mode 1 drops everything before the first type 0 message that mentions this user.
                // With [a, b, atMe, c] it returns [atMe, c], and with no such message it returns
                // an empty list.
                if (mode == 1) {
                    List<MsgBean> skipped = new ArrayList<>();
                    List<MsgBean> queried = MessageStore.getInstance().queryMsgsFrom(targetChatId, fp, sendTime);
                    for (int i = 0; i < queried.size(); i++) {
                        MsgBean bean = queried.get(i);
                        if (bean.getMessageType() == 0 && AtMsgUtils.isAtMe(bean)) {
                            break;
                        }
                        skipped.add(bean);
                    }
                    queried.removeAll(skipped);
                    return queried;
                }
                return MessageStore.getInstance().queryMsgsFrom(targetChatId, fp, sendTime);
            }

            @Override
            public void onSuccess(List<MsgBean> list) {
                // The list is replaced in one step, and the rows are then redrawn with
                // notifyDataSetChanged.
                msgList.clear();
                msgList.addAll(0, list);
                // Mode 2 places the subclass's locate tip right after the first row.
                if (mode == 2 && !msgList.isEmpty()) {
                    MsgBean tipMsg = createLocateTipMsg();
                    msgList.add(1, tipMsg);
                }
                chatAdapter.notifyDataSetChanged();
                // Scrolls to the first row and highlights it after 500 ms.
                scrollToPositionDelayed(0, 500L);
            }
        });
    }

    public boolean canRecall(MsgBean bean, boolean sent) {
        // Only sent messages from this user, still inside the configured recall time, can be
        // recalled.
        return sent && bean.isMeSend() && isWithinRecallTime(bean, null);
    }

    public final void setMultiMode(boolean multi) {
        // The header's cancel button replaces the schedule-delete and settings buttons, and the
        // multi-select bar replaces the input bar.
        multiSelectMode = multi;
        cancelTv.setVisibility(multi ? View.VISIBLE : View.GONE);
        scheduleDeleteBt.setVisibility(multi ? View.GONE : View.VISIBLE);
        rightIconIv.setVisibility(multi ? View.GONE : View.VISIBLE);
        mBinding.flMultiple.setVisibility(multi ? View.VISIBLE : View.GONE);
        mBinding.chatBottomBar.setmEnableKeyboardChange(!multi);
        mBinding.chatBottomBar.setVisibility(multi ? View.GONE : View.VISIBLE);
        // The delete button shows when either delete switch is the string "true".
        if (!"true".equals(UserSettings.getInstance().getMsgDeleteSwitch())
                && !"true".equals(UserSettings.getInstance().getMsgDeleteBothSwitch())) {
            mBinding.deleteTv.setVisibility(View.GONE);
        } else {
            mBinding.deleteTv.setVisibility(View.VISIBLE);
        }
        mBinding.bottomMultiLl.setVisibility(!multi ? View.GONE : View.VISIBLE);
        // The keyboard is hidden so it does not cover the multi-select bar.
        if (multi) {
            KeyboardUtils.hideSoftInputByToggle(this);
        }
        // The two hooks run in this order after the views are set.
        onMultiModeChanged(multi);
        afterMultiModeChanged();
    }

    public final void uploadTranslateConfig() {
        // The chat setting supplies the sending fields and the auto setting the receiving ones; an
        // auto setting not stored yet is sent as switched off.
        TranslateEntity autoTranslateSetting = TranslateManager.getInstance().getAutoTranslateSetting(userUid, chatId);
        // The sending fields below read the chat setting without a null check, so a stored chat
        // setting must exist.
        if (autoTranslateSetting == null) {
            autoTranslateSetting = new TranslateEntity();
        }
        TranslateEntity chatTranslateSetting = TranslateManager.getInstance().getChatTranslateSetting(userUid, chatId);
        UploadTranslateConfigApi uploadTranslateConfigApi = new UploadTranslateConfigApi();
        uploadTranslateConfigApi.setChannel(chatTranslateSetting.getTranslateChannelCode())
                .setChannelName(chatTranslateSetting.getTranslateChannelName())
                .setId(chatTranslateSetting.getTranslateId())
                .setTargetLangName(chatTranslateSetting.getTranslateLanguageName())
                .setTargetLang(chatTranslateSetting.getTranslateLanguageCode())
                .setTranslateSwitch(chatTranslateSetting.isOpenTranslate() ? 1 : 0)
                .setUserUid(MessageStore.getInstance().getCurrentUser().getUserUid())
                .setReceiveChannel(autoTranslateSetting.getTranslateChannelCode())
                .setReceiveChannelName(autoTranslateSetting.getTranslateChannelName())
                .setReceiveTargetLangName(autoTranslateSetting.getTranslateLanguageName())
                .setReceiveTargetLang(autoTranslateSetting.getTranslateLanguageCode())
                .setReceiveTranslateSwitch(autoTranslateSetting.isOpenTranslate() ? 1 : 0)
                .setLevel(1)
                .setDialogId(chatId);

        // The result is ignored either way; the local settings are already saved.
        HttpHelper.post(this, uploadTranslateConfigApi, new HttpCallback<HttpData<String>>(new EmptyHttpListener<>()) {
            @Override
            public void onFail(Exception e) {
            }

            @Override
            public void onSucceed(HttpData<String> result) {
            }
        });
    }

    /**
     * Subclass hook, called last in setMultiMode.
     */
    public void afterMultiModeChanged() {
    }

    /**
     * 绑定/编辑转发助手
     */
    public final void showLinkModifyPopup(ChatLinkGetListApi.ChatLinkDTO link, String url) {
        // A null link opens the popup for adding, and a url fills in the address.
        ChatLinkModifyPopup popup = new ChatLinkModifyPopup(this, chatId, isGroup, link, url);
        popup.setOnSaveListener(new ChatLinkModifyPopup.OnSaveListener() {
            @Override
            public void onLinkInvalid() {
                // A link reported invalid calls the onLinksChanged hook.
                onLinksChanged();
            }

            @Override
            public void onSaved(ChatLinkGetListApi.ChatLinkDTO data) {
                if (data == null) {
                    return;
                }
                ChatLinkRvAdapter.LinkItem item = new ChatLinkRvAdapter.LinkItem(data);
                // indexOf uses LinkItem's equals. A saved link that is already listed is replaced
                // in place, and a new one is appended.
                int index = chatLinks.indexOf(item);
                if (index >= 0) {
                    chatLinks.set(index, item);
                } else {
                    chatLinks.add(item);
                }
                chatLinkAdapter.notifyDataSetChanged();
                refreshLinksSettingPopup();
            }
        });
        // The keyboard opens with the popup, and an outside touch does not close it, so typed text
        // is not lost.
        new PopupBuilder.Builder(this)
                .autoOpenSoftInput(Boolean.TRUE)
                .hasStatusBarShadow(false)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(Boolean.FALSE)
                .asCustom(popup)
                .show();
    }

    public void showDeleteConfirmPopup(boolean batch, MsgBean bean, List<MsgBean> list) {
        MessageDeleteConfirmPopup popup;
        // A batch delete is treated as sent messages. A single delete passes whether the message
        // is sent (status neither -1 nor 1) and whether this user sent it.
        if (batch) {
            popup = new MessageDeleteConfirmPopup(this, true, isGroup, getGroupMemberRole());
        } else {
            popup = new MessageDeleteConfirmPopup(this, bean.getSendStatus() != -1 && bean.getSendStatus() != 1,
                    bean.isMeSend(), isGroup, getGroupMemberRole());
        }
        new PopupBuilder.Builder(this)
                .hasStatusBarShadow(false)
                .asCustom(popup)
                .show();
        // Confirming passes the chosen both-sides flag to onDeleteConfirmed.
        popup.setOnConfirmClickListener(bothSides -> onDeleteConfirmed(batch, list, bean, bothSides));
    }

    public final void checkUploadFile(MsgBean bean) {
        if (bean != null && bean.isMeSend()) {
            bean.getUploadFileStatus();
        }
    }

    public final void disableItemAnimator() {
        // Returns when there is no animator to remove.
        if (mBinding.chatRv.getItemAnimator() == null) {
            return;
        }
        mBinding.chatRv.setItemAnimator(null);
    }

    // 预览图片/视频，引用消息时先查出被引用的消息
    public final void previewMedia(int msgType, MsgBean bean) {
        // Type 500 is a quoted message, and the quoted message is looked up by its quote id.
        // Nothing opens when it cannot be found.
        if (msgType == 500) {
            bean = MessageStore.getInstance().findMsg(chatId, bean.getQuoteID());
            if (bean == null) {
                return;
            }
        }
        // Only a message with a file path opens the preview, which lists this chat's media
        // messages.
        if (bean.getFilePath() != null) {
            MsgBean target = bean;
            MessageStore.getInstance().queryMediaMsgs(chatId, 0, new HashSet<>(), showList -> showImagePreview(target, showList));
        }
    }

    public final void removeMsgByFp(String fp) {
        // An empty fp or an empty list changes nothing.
        if (TextUtils.isEmpty(fp)) {
            return;
        }
        if (msgList.isEmpty()) {
            return;
        }
        // The message's timeout timer is cancelled so it cannot fire for a removed row.
        ImClientBootstrap.getInstance().getImClient().getMsgTimeoutTimerManager().remove(fp);
        // Only the newest row with this fp is removed, and its fp leaves the map so the message
        // can be shown again later.
        for (int i = msgList.size() - 1; i >= 0; i--) {
            if (msgList.get(i).getFp().equals(fp)) {
                loadedFpMap.remove(msgList.get(i).getFp());
                msgList.remove(i);
                chatAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Default tip for mode 2 positioning. Subclasses override it to return the row to insert.
     */
    public MsgBean createLocateTipMsg() {
        return null;
    }

    public void removeUsers(String[] uids) {
        if (uids == null) {
            return;
        }
        // Messages are deleted in storage first, then every shown row whose real sender is one of
        // the uids.
        MessageStore.getInstance().deleteUsersMessages(chatId, uids);
        for (String uid : uids) {
            for (int i = msgList.size() - 1; i >= 0; i--) {
                if (msgList.get(i).getFromRealUid().equals(uid)) {
                    loadedFpMap.remove(msgList.get(i).getFp());
                    msgList.remove(i);
                }
            }
        }
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    /** 撤回消息 */
    public final void showWithdraw(MsgBean messageBean) {
        // onWithdrawResult closes the dialog and removes the row on success.
        showLoadingDialog("");
        MessageStore.getInstance().withdrawMsg(messageBean, this::onWithdrawResult);
    }

    private void onBatchDeleteResult(List<String> fpList, boolean result) {
        if (result) {
            // Each fp goes through removeMsgByFp, which refreshes the whole list each time, and
            // multi-select then ends.
            for (String fp : fpList) {
                removeMsgByFp(fp);
            }
            exitMultiSelect();
        } else {
            ToastHelper.showRes(R.string.chat_message_toast_delete_fail);
        }
        hideDialog();
    }

    // 翻译余额不足，关闭翻译
    public void onTranslateInsufficient(boolean contentTranslate) {
        // Both the sending and the receiving translation are switched off, each saved and
        // uploaded.
        closeChatTranslate();
        closeAutoTranslate();
        ToastHelper.showText(getResources().getString(R.string.chat_translate_insufficient_tips));
    }

    /** 相册选择结果：生成视频缩略图后发送 */
    public final void showMediaList(ArrayList<LocalMedia> media) {
        // Turns picked media into messages in pick order. Video thumbnails are made on a
        // background thread, and the messages are queued on the main thread.
        if (!canSendMsg()) {
            return;
        }
        showLoadingDialog("");
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public void onCancel() {
                hideDialog();
            }

            @Override
            public Void doInBackground() {
                // 先处理视频第一帧数据
                for (int i = 0; i < media.size(); i++) {
                    LocalMedia localMedia = media.get(i);
                    // Only videos under the size limit get a thumbnail, since larger ones are sent
                    // as plain files.
                    if (localMedia.getMimeType().contains("video")) {
                        File videoFile = MediaPickHelper.getFile(getApplicationContext(), localMedia);
                        if (videoFile != null && !FileSizeChecker.isVideoTooLarge(videoFile.length())) {
                            File thumbnailFile = MediaPickHelper.createVideoThumbnail(getApplicationContext(), videoFile);
                            if (thumbnailFile != null) {
                                localMedia.setVideoThumbnailPath(thumbnailFile.getPath());
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                hideDialog();
                for (int i = 0; i < media.size(); i++) {
                    LocalMedia localMedia = media.get(i);
                    if (localMedia.getMimeType().contains("image")) {
                        File imageFile = MediaPickHelper.getFile(getApplicationContext(), localMedia);
                        // A null file or an empty thumbnail path skips that item; the picked items
                        // after it are still queued.
                        if (imageFile == null) {
                            continue;
                        }
                        // An image over the size limit is sent as a file message, and a smaller
                        // one as an image message.
                        if (FileSizeChecker.isImageTooLarge(localMedia, imageFile.length())) {
                            FileMsgContent fileMsgContent = FileMsgContent.obtain(imageFile.getPath());
                            saveFileMsg(MsgBean.obtainFileMsg(chatId, isGroup ? 1 : 0, fileMsgContent));
                        } else {
                            ImageMsgContent imgMsgContent = ImageMsgContent.obtain(imageFile.getPath(), null);
                            saveFileMsg(MsgBean.obtainImageMsg(chatId, isGroup ? 1 : 0, imgMsgContent));
                        }
                    } else if (localMedia.getMimeType().contains("video")) {
                        File videoFile = MediaPickHelper.getFile(getApplicationContext(), localMedia);
                        if (videoFile == null) {
                            continue;
                        }
                        // A video over the size limit is sent as a file message, and a smaller one
                        // needs the thumbnail made above.
                        if (FileSizeChecker.isVideoTooLarge(videoFile.length())) {
                            FileMsgContent fileMsgContent = FileMsgContent.obtain(videoFile.getPath());
                            saveFileMsg(MsgBean.obtainFileMsg(chatId, isGroup ? 1 : 0, fileMsgContent));
                        } else {
                            String path = localMedia.getVideoThumbnailPath();
                            if (TextUtils.isEmpty(path)) {
                                continue;
                            }
                            VideoMsgContent videoMsgContent = VideoMsgContent.obtain(videoFile.getPath(), path);
                            saveFileMsg(MsgBean.obtainVideoMsg(chatId, isGroup ? 1 : 0, videoMsgContent));
                        }
                    }
                }
            }

            @Override
            public void onFail(Throwable t) {
                hideDialog();
            }
        });
    }

    public void updateLinkVisibility() {
        // With the link feature on, the add and settings buttons replace the placeholder.
        if (isLinkFeatureEnabled()) {
            mBinding.holderLink.setVisibility(View.GONE);
            mBinding.btLinkAdd.setVisibility(View.VISIBLE);
            mBinding.btLinkSetting.setVisibility(View.VISIBLE);
        } else {
            mBinding.holderLink.setVisibility(View.VISIBLE);
            mBinding.btLinkAdd.setVisibility(View.GONE);
            mBinding.btLinkSetting.setVisibility(View.GONE);
        }
    }

    /**
     * Subclass hook, called when a link is reported invalid or a delete returns code 41008.
     */
    public void onLinksChanged() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playing voice is paused when the screen leaves the foreground.
        if (VoicePlayer.getInstance().isPlaying()) {
            VoicePlayer.getInstance().pause();
        }
    }

    private void onFileMsgUpdated(MsgBean bean) {
        // Redraws the row whenever MediaSendManager reports a change to one of this chat's file
        // messages.
        refreshMsgItem(bean);
    }

    public final void removeMsgBySMsgId(String sMsgId) {
        // Removes the newest row with this server id without notifying the adapter, so each caller
        // must notify afterwards.
        if (TextUtils.isEmpty(sMsgId)) {
            return;
        }
        if (msgList.isEmpty()) {
            return;
        }
        for (int i = msgList.size() - 1; i >= 0; i--) {
            if (msgList.get(i).getsMsgId().equals(sMsgId)) {
                loadedFpMap.remove(msgList.get(i).getFp());
                msgList.remove(i);
                return;
            }
        }
    }

    public final void checkRedPacket(MsgBean bean) {
        // Only a message with red packet content starts the status request. The callback receives
        // the id, the message and the content.
        RedPackMsgContent redPackMsgContent = bean.getRedPackMsgContent();
        if (redPackMsgContent != null) {
            String redId = redPackMsgContent.getRedId();
            HttpHelper.get(this, new RedPacketStatusApi().setRedPacketId(redId),
                    new ChatRedPacketStatusCallback(this, new EmptyHttpListener<>(), redId, bean, redPackMsgContent));
        }
    }

    public final boolean isForwardable(MsgBean bean) {
        // Types 0 to 5, 10, 12, 18 and 21 can be forwarded; any other type makes forwardSelected
        // show its tip.
        int messageType = bean.getMessageType();
        return messageType == 0 || messageType == 1 || messageType == 2 || messageType == 3 || messageType == 4
                || messageType == 5 || messageType == 10 || messageType == 12 || messageType == 18 || messageType == 21;
    }

    public final void showLinksSettingPopup() {
        // Opens the popup only when none is open. It is anchored to the link area and edits the
        // shared chatLinks list.
        if (linksSettingPopup == null) {
            linksSettingPopup = new ChatLinksSettingPopup(this, chatLinks);
            linksSettingPopup.setOnOperateListener(new ChatLinksSettingPopup.OnOperateListener() {
                @Override
                public void onEdit(ChatLinkRvAdapter.LinkItem link) {
                    showLinkModifyPopup(link.getLink(), null);
                }

                @Override
                public void onDelete(ChatLinkRvAdapter.LinkItem link) {
                    confirmDeleteLink(link);
                }
            });
            new PopupBuilder.Builder(this)
                    .hasStatusBarShadow(false)
                    .hasShadowBg(Boolean.FALSE)
                    .isDestroyOnDismiss(true)
                    .setPopupCallback(new PopupCallback() {
                        @Override
                        public void onDismiss(BasePopupView popupView) {
                            super.onDismiss(popupView);
                            linksSettingPopup = null;
                        }
                    })
                    .atView(mBinding.areaLink)
                    .asCustom(linksSettingPopup)
                    .show();
        }
    }

    /**
     * 消息发送状态回调
     */
    public final void updateSendStatus(MsgBean messageBean, int state) {
        // Status updates for other chats are ignored; an empty chat or target id lets them
        // through.
        if (!TextUtils.isEmpty(chatId) && !TextUtils.isEmpty(messageBean.getTargetId()) && !chatId.equals(messageBean.getTargetId())) {
            return;
        }
        for (int i = msgList.size() - 1; i >= 0; i--) {
            if (msgList.get(i).getFp().equals(messageBean.getFp())) {
                // The time is reset to now as well, so the recall window counts from the status
                // change.
                msgList.get(i).setSendStatus(state);
                msgList.get(i).setLocalSendTime(ServerTime.now());
                // A server id arriving with the status is copied, so withdraw and recall can use
                // it.
                if (!TextUtils.isEmpty(messageBean.getsMsgId())) {
                    msgList.get(i).setsMsgId(messageBean.getsMsgId());
                }
                LogUtils.dTag(TAG, "\u66f4\u65b0\u6d88\u606f\u72b6\u6001: fp=" + messageBean.getFp() + ", status=" + state
                        + " ----->" + String.valueOf(msgList.get(i)));
                if (chatAdapter != null) {
                    int index = i;
                    runOnUiThread(() -> notifySendStatusItemChanged(index));
                }
                break;
            }
        }
    }

    private void highlightPosition(int position) {
        // The highlight position is kept by the adapter, and the whole list is redrawn to show it.
        chatAdapter.setHighlightPosition(position);
        chatAdapter.notifyDataSetChanged();
    }

    public final void showStickerSearchPopup() {
        // Dragging is off, and the popup does not move up with the keyboard.
        new PopupBuilder.Builder(this)
                .enableDrag(false)
                .moveUpToKeyboard(false)
                .asCustom(new MessageStickersSearchPopup(this, userUid, chatId, new MessageStickersSearchPopup.OnStickersActionListener() {
                    @Override
                    public void onSend(StickersBean bean) {
                        // A null sticker sends nothing.
                        if (bean == null) {
                            return;
                        }
                        sendStickers(bean);
                    }

                    @Override
                    public void onCollect(StickersBean bean) {
                        collectSticker(bean);
                    }

                    @Override
                    public void onOpenMall() {
                        StickersMallActivity.start(ChatActivity.this, chatId);
                    }
                }))
                .show();
    }

    private void onDeleteClick(View view) {
        // Deletes the adapter's current selection as a batch.
        showDeleteConfirmPopup(true, null, chatAdapter.getSelectedMsgs());
    }

    public final void updateTranslateStatus(MsgBean bean, int sendStatus, int translateStatus) {
        // Same matching as updateSendStatus, but without changing the send time.
        if (!TextUtils.isEmpty(chatId) && !TextUtils.isEmpty(bean.getTargetId()) && !chatId.equals(bean.getTargetId())) {
            return;
        }
        for (int i = msgList.size() - 1; i >= 0; i--) {
            if (msgList.get(i).getFp().equals(bean.getFp())) {
                msgList.get(i).setSendStatus(sendStatus);
                msgList.get(i).setTranslateStatus(translateStatus);
                if (!TextUtils.isEmpty(bean.getsMsgId())) {
                    msgList.get(i).setsMsgId(bean.getsMsgId());
                }
                LogUtils.dTag(TAG, "\u66f4\u65b0\u6d88\u606f\u72b6\u6001: fp=" + bean.getFp() + ", status=" + sendStatus
                        + ", translateStatus=" + translateStatus + " ----->" + String.valueOf(msgList.get(i)));
                if (chatAdapter != null) {
                    int index = i;
                    runOnUiThread(() -> notifyTranslateItemChanged(index));
                }
                break;
            }
        }
    }

    public boolean canShowTranslateStatus(MsgBean bean) {
        // A translation status of 0 means hidden, as set by hideTranslation. Messages this user
        // sent use their own status, and received ones use the real shown status.
        if (bean.isMeSend()) {
            return isTextMsg(bean) && bean.getTranslateStatus() != 0;
        }
        return isTextMsg(bean) && bean.getRealShowTranslateStatus() != 0;
    }

    @Override
    public void finish() {
        // 保存草稿
        try {
            String text = mBinding.chatBottomBar.getInput().getText().toString();
            ArrayList<HashMap<String, Object>> atInfo = mBinding.chatBottomBar.getAtInfo();
            DraftManager.getInstance().saveDraft(chatId, text, atInfo);
        } catch (Exception e) {
        }
        super.finish();
    }

    private void onFileSelectorResult(ActivityResult result) {
        // Only a confirmed result with a path list sends files.
        if (result.getResultCode() == RESULT_OK) {
            Intent intent = result.getData();
            if (intent != null) {
                ArrayList<String> pathList = intent.getStringArrayListExtra("pathList");
                if (pathList != null) {
                    // canSendMsg is checked once for the whole batch.
                    if (!canSendMsg()) {
                        return;
                    }
                    for (String path : pathList) {
                        // Each path becomes its own file message in list order.
                        FileMsgContent fileMsgContent = FileMsgContent.obtain(FileUtil.toFile(path).getPath());
                        saveFileMsg(MsgBean.obtainFileMsg(chatId, isGroup ? 1 : 0, fileMsgContent));
                    }
                }
            }
        }
    }

    private void onTranslateSwitchChanged(Object event) {
        // Same refresh as the file-upload and red-packet events.
        mBinding.chatBottomBar.updateMenuVisibility();
        setMultiMode(multiSelectMode);
    }

    public final void scrollToPositionDelayed(int position, long delay) {
        // Stopping the scroll first keeps a fling from moving away from the target; the highlight
        // appears after the delay.
        mBinding.chatRv.stopScroll();
        mBinding.chatRv.scrollToPosition(position);
        mBinding.chatRv.postDelayed(() -> highlightPosition(position), delay);
    }

    public final void addMsgToList(MsgBean msgBean) {
        // 不显示的撤回消息
        if (msgBean.getMessageType() == 8 && !msgBean.getBackMsgContent().isShow()) {
            return;
        }
        loadedFpMap.put(msgBean.getFp(), "1");
        msgList.add(msgBean);
        // Only the new last row is reported as inserted.
        chatAdapter.notifyItemInserted(msgList.size() > 0 ? msgList.size() - 1 : 0);
        // Scrolls to the new message only outside multi-select mode and while the view was at the
        // bottom.
        if (!chatAdapter.isMultiSelectMode() && atBottom && msgList.size() > 0) {
            mBinding.chatRv.scrollToPosition(msgList.size() - 1);
        }
    }

    private void onHistoryShown(boolean isFirstLoad) {
        // Called 800 ms after a history page is shown.
        checkPositionMsg(isFirstLoad);
    }

    public final void resendFileMsg(MsgBean bean) {
        removeMsgByFp(bean.getFp());
        bean.setLocalSendTime(ServerTime.now());
        bean.setSendStatus(1);
        // 已上传成功的直接重发，否则重新上传
        if (1 == bean.getUploadFileStatus()) {
            resendMsg(bean);
        } else {
            saveFileMsg(bean);
        }
    }

    /**
     * 定位到指定消息
     * mode 1：定位到该消息之后第一条满足条件的文字消息；mode 2、3：定位到该消息
     */
    public void locateMsg(String fp, long sendTime, int mode) {
        // The adapter is the lock, so two searches never change the list at the same time.
        synchronized (chatAdapter) {
            int position = 0;
            boolean foundTarget = false;
            while (true) {
                if (position >= msgList.size()) {
                    position = -1;
                    break;
                }
                MsgBean bean = msgList.get(position);
                // In mode 1 the target row only starts the search, and the first type 0 row after
                // it that mentions this user is chosen. With [x (target), y, z (mentions me)] the
                // result is 2.
                if (mode == 1) {
                    if (foundTarget) {
                        if (bean.getMessageType() == 0 && AtMsgUtils.isAtMe(bean)) {
                            break;
                        }
                    } else if (bean.getFp().equals(fp)) {
                        foundTarget = true;
                    }
                } else if ((mode == 2 || mode == 3) && bean.getFp().equals(fp)) {
                    break;
                }
                position++;
            }
            // A found position inside the adapter scrolls there. In mode 2 the tip goes right
            // after the found message first. A missing message is loaded from the database around
            // it.
            if (position != -1 && position < chatAdapter.getItemCount()) {
                if (mode == 2) {
                    MsgBean tipMsg = createLocateTipMsg();
                    msgList.add(position + 1, tipMsg);
                    chatAdapter.notifyDataSetChanged();
                }
                scrollToPositionDelayed(position, 500L);
            } else {
                loadMsgsAround(chatId, fp, sendTime, mode);
            }
        }
    }

    public void loadMessages(boolean isRefresh, MsgBean fromMsg) {
        // The current row count and loadedCount let MessageStore work out which page to fetch.
        MessageStore.getInstance().loadMessages(chatId, isRefresh, isGroup, fromMsg, msgList.size(), loadedCount);
    }

    public void hideTranslation(MsgBean bean) {
        // Status 0 hides the translation, which also drops the "hide translation" menu item.
        bean.setTranslateStatus(0);
        refreshMsgItem(bean);
    }

    public final void clearConversationUnread(ConversationEntity entity) {
        // Sets the unread count to 0 on the server; the result is ignored.
        MessageStore.getInstance().updateConversation(entity, 0, true, new ConversationUpdateCallback() {
            @Override
            public void onFail(int code, String msg) {
            }

            @Override
            public void onSuccess(ConversationEntity conversation) {
            }
        });
    }

    private void onBackClick(View view) {
        // Same handling as the system back button.
        getOnBackPressedDispatcher().onBackPressed();
    }

    public final void checkScheduleDelete() {
        // The query only sets the flag: -1 for either value means off.
        MessageStore.getInstance().getScheduleDelete(chatId, isGroup, new ScheduleDeleteQueryCallback() {
            @Override
            public void onFail(int code, String msg) {
            }

            @Override
            public void onResult(long deleteStartTime, long duration) {
                if (deleteStartTime != -1L && duration != -1L) {
                    startScheduleDelete();
                } else {
                    stopScheduleDelete();
                }
            }
        });
    }

    public void closeChatTranslate() {
        // The setting returned by the update is kept in the field, so isTranslateEnabled turns
        // false at once.
        chatTranslateSetting = TranslateManager.getInstance().updateChatTranslateSetting(userUid, chatId, false);
        uploadTranslateConfig();
    }

    /**
     * 定时删除时间选择，已开启时可关闭
     */
    public final void showScheduleDeletePopup() {
        String[] items;
        // The close choice appears only while the schedule is on, as index 3, which
        // onScheduleDeleteSelected maps to 0 days.
        if (scheduleDeleteOn) {
            items = new String[]{
                    getString(R.string.chat_manage_schedule_delete_day, "1"),
                    getString(R.string.chat_manage_schedule_delete_day, "7"),
                    getString(R.string.chat_manage_schedule_delete_day, "30"),
                    getString(R.string.chat_manage_schedule_delete_close)};
        } else {
            items = new String[]{
                    getString(R.string.chat_manage_schedule_delete_day, "1"),
                    getString(R.string.chat_manage_schedule_delete_day, "7"),
                    getString(R.string.chat_manage_schedule_delete_day, "30")};
        }
        new PopupBuilder.Builder(this)
                .isDarkTheme(true)
                .hasShadowBg(Boolean.TRUE)
                .hasStatusBar(Boolean.FALSE)
                .hasNavigationBar(Boolean.TRUE)
                .asBottomList("", items, null, -1, this::onScheduleDeleteSelected,
                        R.layout.pop_bottom_list, R.layout.pop_bottom_list_item)
                .show();
    }

    public void openCollectList() {
        // The screen is found by class name through IntentRouter.
        Intent intent = IntentRouter.createIntent("com.valbevel.im.mine.activity.CollectListActivity");
        intent.putExtra("chatId", chatId);
        intent.putExtra("isGroup", isGroup);
        startActivity(intent);
    }

    public void showQuitTips(String content, boolean isForce) {
        // Any tips shown earlier are closed first, so only one popup remains.
        dismissTips();
        dismissQuitTips();
        // A forced quit clears the history and closes every screen except the main one without
        // asking.
        if (isForce) {
            exitChat();
            return;
        }
        quitTipsPopup = new QuitTipsPopup(this, content);
        quitTipsPopup.setOnConfirmClickListener(new QuitTipsPopup.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                // Confirming clears this chat's history and closes only this screen.
                if (isGroup) {
                    MessageStore.getInstance().clearGroupMessages(chatId);
                } else {
                    MessageStore.getInstance().clearSingleMessages(chatId);
                }
                finish();
            }
        });
        new PopupBuilder.Builder(this)
                .hasStatusBarShadow(false)
                .dismissOnBackPressed(Boolean.FALSE)
                .dismissOnTouchOutside(Boolean.FALSE)
                .asCustom(quitTipsPopup)
                .show();
    }

    public void refreshLinksSettingPopup() {
        // Only an open popup is refreshed; a closed one rebuilds from chatLinks when it next
        // opens.
        if (linksSettingPopup != null && linksSettingPopup.isShow()) {
            linksSettingPopup.refreshLinks();
        }
    }

    public final void updateSelection(MsgBean bean, boolean selected) {
        // Selecting an fp already held changes nothing, and deselecting removes it.
        if (selected && !selectedMsgMap.containsKey(bean.getFp())) {
            selectedMsgMap.put(bean.getFp(), bean);
        } else if (!selected) {
            selectedMsgMap.remove(bean.getFp());
        }
    }

    /**
     * 是否允许链接
     */
    public boolean isLinkFeatureEnabled() {
        return true;
    }

    public final MsgBean getMsgAt(int position) {
        // Returns null for a stale or out-of-range position, which the click handlers treat as no
        // message.
        if (position < msgList.size() && position >= 0) {
            return msgList.get(position);
        }
        return null;
    }

    private void notifyContentItemChanged(int index) {
        chatAdapter.notifyItemChanged(index);
    }

    // 根据可视区高度变化计算软键盘高度
    private void onGlobalLayoutChanged() {
        // Keyboard height is measured against the first visible height recorded. With a first
        // height of 2000 and 1200 while the keyboard is open, keyboardHeight is 800. When the
        // height goes back to 2000 it equals the first height and exceeds the previous 1200, so
        // the input bar is told the keyboard closed.
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int height = rect.height();
        int lastHeight = lastVisibleHeight;
        if (lastHeight == 0) {
            lastVisibleHeight = height;
        } else if (lastHeight != height) {
            keyboardHeight = lastHeight - height;
            System.out.println("SoftKeyboard height = " + keyboardHeight);
        } else if (height > prevVisibleHeight) {
            System.out.println("\u8f6f\u952e\u76d8\u6d88\u5931");
            if (mBinding != null && mBinding.chatBottomBar != null) {
                mBinding.chatBottomBar.onInputBlur();
            }
        }
        prevVisibleHeight = height;
    }

    private void showImagePreview(MsgBean messageBean, List<MsgBean> previewList) {
        // The tapped message, when the server's list lacks it (its send failed), is shown last.
        if (!previewList.contains(messageBean)) {
            // The tapped message is added only when missing, and its index becomes the preview's
            // starting page.
            previewList.add(messageBean);
        }
        List<PreviewMedia> data = new ArrayList<>();
        for (MsgBean bean : previewList) {
            Pair<Boolean, String> pathPair = FileMsgUtils.getMediaPath(bean);
            // Type 2 is treated as video; each item shows a thumbnail URL and the local or remote
            // media path.
            boolean isVideo = bean.getMessageType() == 2;
            data.add(new PreviewMedia(FileMsgUtils.getThumbUrl(bean.getThumbPath()), pathPair.second, isVideo));
        }
        MediaPreviewHelper.openPreview(this, data, previewList.indexOf(messageBean));
    }

    public void dismissQuitTips() {
        if (quitTipsPopup != null) {
            quitTipsPopup.dismiss();
            quitTipsPopup = null;
        }
    }

    private Object openFileSelector(Object unused) {
        // The chat id is passed so the selector knows which chat the files are for.
        Intent intent = new Intent(this, FileSelectorActivity.class);
        intent.putExtra("chatId", chatId);
        fileLauncher.launch(intent);
        return null;
    }

    private void onDeleteConfirmed(boolean batch, List<MsgBean> list, MsgBean bean, boolean bothSides) {
        // Runs after the delete popup's confirmation.
        if (batch) {
            deleteMsgs(list, bothSides);
        } else {
            deleteMsg(bean, bothSides);
        }
    }

    public void openLinkDetail(int position, ChatLinkRvAdapter.LinkItem item) {
        // Type 1, the add item, opens nothing here.
        if (item.getType() == 1) {
            return;
        }
        ChatLinkActivity.startForLink(this, 1, item.getLink().getTagUrl(), item.getLink().getTagName(),
                item.getLink().getTagIcon(), item.getLink().getTagId());
    }

    public final void openForwardDetail(MsgBean bean) {
        // The forwarded bundle is opened by its fp.
        ForwardDetailActivity.start(this, chatId, bean.getFp(), isGroup);
    }

    private void onRedPackShow(Object event) {
        // Same refresh as the translate-switch event.
        mBinding.chatBottomBar.updateMenuVisibility();
        setMultiMode(multiSelectMode);
    }

    public void translateMsg(MsgBean bean) {
        // If a translation exists but is hidden, it is only shown again with status 2, without a
        // new request.
        if (canTranslate(bean) && !canShowTranslateStatus(bean)) {
            bean.setTranslateStatus(2);
        } else {
            // Without an auto setting, the default stored under "TranslateDefaultConfig_" plus the
            // user id is saved as the auto setting. With no default either, the settings screen
            // opens instead.
            TranslateEntity autoTranslateSetting = TranslateManager.getInstance().getAutoTranslateSetting(userUid, chatId);
            if (autoTranslateSetting == null) {
                // 没有自动翻译配置时使用默认配置
                String defaultConfigJson = PrefsHelper.getPrefs().getString("TranslateDefaultConfig_" + userUid, "");
                if (TextUtils.isEmpty(defaultConfigJson)) {
                    ToastHelper.showText(getString(R.string.chat_translate_setting_tips2));
                    TranslateSettingActivity.start(this, chatId);
                    return;
                }
                DefaultTranslateConfigBean defaultConfig = new Gson().fromJson(defaultConfigJson, DefaultTranslateConfigBean.class);
                TranslateModifyRvAdapter.ItemBean channel = new TranslateModifyRvAdapter.ItemBean();
                channel.setName(defaultConfig.getReceiveChannelName());
                channel.setCode(defaultConfig.getReceiveChannel());
                TranslateModifyRvAdapter.ItemBean language = new TranslateModifyRvAdapter.ItemBean();
                language.setName(defaultConfig.getReceiveTargetLangName());
                language.setCode(defaultConfig.getReceiveTargetLang());
                saveAutoTranslateSetting(channel, language);
            }
            // The local variable stays null after a default is saved, so this check is skipped
            // then. A stored setting with no language name sends the user to the settings screen.
            if (autoTranslateSetting != null && TextUtils.isEmpty(autoTranslateSetting.getTranslateLanguageName())) {
                ToastHelper.showText(getString(R.string.chat_translate_setting_tips1_1));
                TranslateSettingActivity.start(this, chatId);
                return;
            }
            // The message is queued for translation, and the result arrives through
            // translateListener.
            MsgTranslator.getInstance().translate(userUid, chatId, bean, false, false);
        }
        // Also redraws the row for the status 2 case above.
        refreshMsgItem(bean);
    }

    /**
     * 触发事件
     */
    @Override
    public void onEvent() {
        // Attaches send callbacks for this chat. onAttached adds the queued message to the list,
        // and onSuccess and onError set status 2 or -1.
        ImConnectionManager.getInstance().registerSendMessageCallback(chatId, new SendMessageCallback() {
            @Override
            public void onAttached(MsgBean message) {
                LogUtils.dTag(TAG, "onSuccess: \u4fdd\u5b58\u6210\u529f" + message);
                // In groups with scores the new message carries the sender's activity and daily
                // scores and role, so its row shows them.
                if (getGroupScoreInfo().first) {
                    message.setActivityScore(getGroupScoreInfo().second.first);
                    message.setDailyScore(getGroupScoreInfo().second.second);
                    message.setGroupMemberRole(getGroupMemberRole());
                }
                addMsgToList(message);
                // 翻译
                if ((message.getMessageType() == 0 || message.getMessageType() == 10) && message.getTranslateStatus() != 0
                        && message.getTranslateStatus() != 2) {
                    MsgTranslator.getInstance().translateSend(userUid, message, chatTranslateSetting);
                }
            }

            @Override
            public void onError(MsgBean message, Throwable throwable) {
                LogUtils.dTag("1111111111111", "1, onError: \u53d1\u9001\u5931\u8d25, fp=" + message.getFp());
                LogUtils.dTag(TAG, "onError: \u53d1\u9001\u5931\u8d25" + message);
                FileLogger.log("registerSendMessageCallback  onError: \u53d1\u9001\u5931\u8d25  " + message);
                updateSendStatus(message, -1);
                // Only a time error shows its own message; other errors only mark the row as
                // failed.
                if (throwable instanceof TimeErrorException) {
                    ToastHelper.showText(throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(MsgBean message) {
                LogUtils.dTag("1111111111111", "1, onSuccess: \u53d1\u9001\u6210\u529f, fp=" + message.getFp());
                LogUtils.dTag(TAG, "onSuccess: \u53d1\u9001\u6210\u529f" + message);
                updateSendStatus(message, 2);
            }
        });
        // 注册图片等文件上传进度监听
        ImConnectionManager.getInstance().registerSendMediaMessageCallback(chatId, new SendMediaMessageCallback() {
            @Override
            public void onAttached(MsgBean message, boolean attached) {
                // Only an attached message is added. MediaSendManager is told in every case.
                if (attached) {
                    if (getGroupScoreInfo().first) {
                        message.setActivityScore(getGroupScoreInfo().second.first);
                        message.setDailyScore(getGroupScoreInfo().second.second);
                        message.setGroupMemberRole(getGroupMemberRole());
                    }
                    addMsgToList(message);
                }
                MediaSendManager.getInstance().notifyAttached(message);
            }

            @Override
            public void onSuccess(MsgBean message) {
                LogUtils.dTag(TAG, "onSuccess: \u53d1\u9001\u6210\u529f" + message);
                updateSendStatus(message, 2);
            }

            @Override
            public void onError(MsgBean message, Throwable throwable) {
                LogUtils.dTag(TAG, "onError: \u53d1\u9001\u5931\u8d25" + message);
                FileLogger.log("registerSendMediaMessageCallback  onError: \u53d1\u9001\u5931\u8d25  " + message);
                updateSendStatus(message, -1);
                if (throwable instanceof TimeErrorException) {
                    ToastHelper.showText(throwable.getMessage());
                }
            }

            @Override
            public void onCanceled(MsgBean message) {
                // A cancelled upload shows as failed, so the user can resend it.
                updateSendStatus(message, -1);
            }

            @Override
            public void onProgress(MsgBean message, long total, long progress) {
                // Progress is a whole percentage: 512 of 2048 bytes gives 25.
                message.setProgress((int) ((float) progress / total * 100.0F));
                refreshMsgItem(message);
            }
        });

        // 注册消息已读监听
        MessageStore.getInstance().setReadStatusListener(new ReadStatusListener() {
            @Override
            public void onReadStatusChanged(String fp, String targetId, int sendStatus, long sendReadCount, long sendTotalCount) {
                // 不是该会话的消息
                if (!TextUtils.isEmpty(chatId) && !TextUtils.isEmpty(targetId) && !chatId.equals(targetId)) {
                    return;
                }
                for (int i = msgList.size() - 1; i >= 0; i--) {
                    if (msgList.get(i).getFp().equals(fp)) {
                        msgList.get(i).setSendStatus(sendStatus);
                        msgList.get(i).setSendReadCount(sendReadCount);
                        msgList.get(i).setSendTotalCount(sendTotalCount);
                        LogUtils.dTag(TAG, "\u66f4\u65b0\u6d88\u606f\u5df2\u8bfb\u72b6\u6001: ----->" + String.valueOf(msgList.get(i)));
                        if (chatAdapter != null) {
                            int index = i;
                            runOnUiThread(() -> notifyReadItemChanged(index));
                        }
                        break;
                    }
                }
            }

            private void notifyReadItemChanged(int index) {
                chatAdapter.notifyItemChanged(index);
            }
        });

        // Header clicks: back, settings, schedule delete, cancel multi-select and the two call
        // entries, where true asks for video.
        click(backIv, this::onBackClick);
        click(rightIconIv, this::onRightIconClick);
        click(scheduleDeleteBt, this::onScheduleDeleteClick);
        click(cancelTv, this::onCancelClick);
        click(headerVoiceCallView, v -> startCall(false));
        click(headerVideoCallView, v -> startCall(true));
        mBinding.chatBottomBar.addLeftMenuClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The location menu entry is always hidden on this screen.
        mBinding.chatBottomBar.getGeoMenuWidget().setVisibility(View.GONE);
        mBinding.chatBottomBar.setOnChatBottomMenuClickListener(new ChatBottomBar.OnBottomMenuClickListener() {
            @Override
            public void onMenuItemClick(int menuId) {
                // Menu ids 1000 to 1007 map to the actions below; any other id goes to
                // onOtherMenuClick.
                if (menuId == 1000) {
                    pickImageOrVideo();
                } else if (menuId == 1001) {
                    startCall(true);
                } else if (menuId == 1002) {
                    startCall(false);
                } else if (menuId == 1003) {
                    pickFile();
                } else if (menuId == 1004) {
                    openCollectList();
                } else if (menuId == 1007) {
                    checkPayPassword();
                } else if (menuId == 1006) {
                    TranslateSettingActivity.start(ChatActivity.this, chatId);
                } else {
                    onOtherMenuClick();
                }
            }
        });
        click(mBinding.mergeForwardTv, this::onMergeForwardClick);
        click(mBinding.singleForwardTv, this::onSingleForwardClick);
        click(mBinding.deleteTv, this::onDeleteClick);

        // 底部输入框相关监听
        mBinding.chatBottomBar.setChatActionListener(new ChatBottomBar.ChatActionListener() {
            @Override
            public void onMentionTriggered() {
                showAtPicker();
            }

            @Override
            public void onQuoteCleared() {
                // 取消引用
                quoteMsg = null;
            }

            @Override
            public void onStickerSelected(StickersBean stickersBean) {
                if (stickersBean == null) {
                    return;
                }
                sendStickers(stickersBean);
            }

            @Override
            public void onEmojiSearchClick() {
                // 表情搜索
                showStickerSearchPopup();
            }

            @Override
            public void onSendClick(String msg, ArrayList<HashMap<String, Object>> atUserList) {
                // Input that is empty or only whitespace is refused with a toast.
                if (TextUtils.isEmpty(msg.trim())) {
                    ToastHelper.showRes(R.string.chat_message_toast_empty);
                    return;
                }
                // 文字消息
                sendTextMsg(msg, atUserList);
            }

            @Override
            public void onAudioRecorded(String voicePath) {
                // A missing recording file sends nothing, and errors are only printed.
                if (!canSendMsg()) {
                    return;
                }
                // 发送语音
                try {
                    File audioFile = new File(voicePath);
                    if (audioFile.exists()) {
                        VoiceMsgContent voiceMsgContent = VoiceMsgContent.obtain(audioFile.getPath());
                        saveFileMsg(MsgBean.obtainVoiceMsg(chatId, isGroup ? 1 : 0, voiceMsgContent));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 最大输入值
        mBinding.chatBottomBar.setMaxLength(2000);
        mBinding.chatRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pulling down loads the page older than the first shown message, or asks without
                // an anchor when the list is empty.
                if (msgList.size() > 0) {
                    loadMessages(false, msgList.get(0));
                } else {
                    loadMessages(false, null);
                }
            }
        });

        // 消息长按菜单 和 头像长按
        chatAdapter.setOnMsgLongClickListener(new BaseMessageHolder.ItemClickListener() {
            @Override
            public void onItemLongClick(int viewType, View view, int position, BaseMessageHolder holder) {
                MsgBean bean = getMsgAt(position);
                // A row that the list has changed and not laid out again has no message: no menu.
                if (bean == null) {
                    return;
                }
                // A message counts as sent unless its status is -1 (failed) or 1 (queued); this
                // decides which menu items appear.
                boolean isSent = bean.getSendStatus() != -1 && bean.getSendStatus() != 1;
                boolean isDarkMode = ThemeUtils.isDarkMode(ChatActivity.this);
                boolean isStickersSet = bean.getStickersMsgContent() != null
                        && bean.getStickersMsgContent().isStickersSet();

                // 动态设置菜单项
                MessageMenuConfig.getInstance()
                        .reset(viewType, isSent)
                        .addCopy()
                        .addForward()
                        .addDelete()
                        .addWithdraw(canRecall(bean, isSent))
                        .addQuote()
                        .addCollect()
                        .addMultiSelect()
                        .addUrlList(isLinkMsg(bean))
                        .addCopyTranslation()
                        .addHideTranslation(canShowTranslateStatus(bean))
                        .addTranslate(canTranslate(bean), canShowTranslateStatus(bean))
                        .addEarPlay()
                        .addCollectStickers(isStickersSet)
                        .build();
                // A message type with no menu items opens no popup.
                if (!MessageMenuConfig.getInstance().hasItems()) {
                    return;
                }
                // 弹出长按菜单
                MessageMenuPopUp messageMenuPopUp = new MessageMenuPopUp(ChatActivity.this, viewType, bean.isMeSend, isGroup,
                        getGroupMemberRole(), isDarkMode, keyboardHeight, holder);
                messageMenuPopUp
                        .setBubbleBgColor(Color.parseColor("#CC262728"))
                        .setArrowHeight(SizeUtils.dp2px(9.0F))
                        .setArrowWidth(SizeUtils.dp2px(18.0F));
                messageMenuPopUp.setOnMenuClickListener(new MessageMenuPopUp.OnMenuClickListener() {
                    private void showQuoteText(String quoteContent) {
                        FileMsgUtils.setNameWithSuffix(mBinding.chatBottomBar.getQuoteContent(), quoteContent, "", 6);
                    }

                    @Override
                    public void onMenuClick(BaseMessageHolder menuHolder, int actionType) {
                        // Multi-select needs only the position, so it is handled before the
                        // message is looked up again.
                        if (actionType == 295) {
                            // 多选
                            chatAdapter.enterMultiSelect(position);
                            KeyboardUtils.hideSoftInputByToggle(ChatActivity.this);
                            setMultiMode(true);
                            return;
                        }
                        LogUtils.dTag(TAG, "onMenuClick:-------> " + position + "   action:  " + actionType);
                        // The message is looked up again at click time because the list may have
                        // changed while the menu was open.
                        MsgBean msg = getMsgAt(position);
                        if (msg == null) {
                            return;
                        }
                        switch (actionType) {
                            case 289:
                                ClipboardUtils.copyText(menuHolder.getMessageText());
                                break;
                            case 290:
                                forwardToContacts(msg);
                                break;
                            case 291:
                                showDeleteConfirmPopup(false, msg, null);
                                break;
                            case 292: {
                                MessageWithdrawConfirmPopup messageWithdrawConfirmPopup = new MessageWithdrawConfirmPopup(ChatActivity.this);
                                new PopupBuilder.Builder(ChatActivity.this)
                                        .hasStatusBarShadow(false)
                                        .asCustom(messageWithdrawConfirmPopup)
                                        .show();
                                messageWithdrawConfirmPopup.setOnConfirmClickListener(new MessageWithdrawConfirmPopup.OnConfirmClickListener() {
                                    @Override
                                    public void onConfirmClick() {
                                        showWithdraw(msg);
                                    }
                                });
                                break;
                            }
                            case 293: {
                                // 引用
                                quoteMsg = msg;
                                // The quoted name is the sender's nickname in groups, this user's
                                // nickname for own messages, and otherwise the chat name. The
                                // content is a type label, plus the address, file name or card
                                // detail for types 3, 5 and 6.
                                String quoteContent = "";
                                String quoteName;
                                if (isGroup) {
                                    quoteName = msg.getFromNickName();
                                } else if (msg.isMeSend()) {
                                    quoteName = userInfo == null ? "" : userInfo.getNickname();
                                } else {
                                    quoteName = chatName;
                                }
                                switch (quoteMsg.getMessageType()) {
                                    case 0:
                                    case 10:
                                        quoteContent = FileMsgUtils.getTextContent(quoteMsg, true);
                                        break;
                                    case 1:
                                        quoteContent = getString(R.string.chat_quote_content_image);
                                        break;
                                    case 2:
                                        quoteContent = getString(R.string.chat_quote_content_video);
                                        break;
                                    case 3: {
                                        String address = FileMsgUtils.getGeoAddress(quoteMsg);
                                        quoteContent = getString(R.string.chat_quote_content_geo) + address;
                                        break;
                                    }
                                    case 4:
                                        quoteContent = getString(R.string.chat_quote_content_voice);
                                        break;
                                    case 5: {
                                        Pair<String, Long> fileInfo = FileMsgUtils.getFileInfo(quoteMsg);
                                        quoteContent = getString(R.string.chat_quote_content_file) + fileInfo.first;
                                        break;
                                    }
                                    case 6: {
                                        Pair<String, String> cardInfo = FileMsgUtils.getCardInfo(quoteMsg, false);
                                        quoteContent = getString(R.string.chat_quote_content_card) + cardInfo.second;
                                        break;
                                    }
                                    case 12:
                                    case 21:
                                        quoteContent = getString(R.string.chat_quote_content_stickers);
                                        break;
                                    case 18:
                                        quoteContent = getString(R.string.chat_quote_content_forward);
                                        break;
                                    default:
                                        break;
                                }
                                mBinding.chatBottomBar.showQuote(quoteName, quoteContent);
                                // The quote text is set after layout, when the view's width is
                                // known, so it can be cut to fit with a suffix.
                                if (mBinding.chatBottomBar.getQuoteContent() != null) {
                                    String finalQuoteContent = quoteContent;
                                    // 布局完成后才能获取到尺寸
                                    mBinding.chatBottomBar.getQuoteContent().post(() -> showQuoteText(finalQuoteContent));
                                }
                                break;
                            }
                            case 294:
                                collectMsg(msg);
                                break;
                            case 296:
                                openUrlList(msg);
                                break;
                            case 297:
                                translateMsg(msg);
                                break;
                            case 304:
                                hideTranslation(msg);
                                break;
                            case 305:
                                ClipboardUtils.copyText(menuHolder.getTranslateText());
                                break;
                            case 306:
                                collectStickerFromMsg(msg);
                                break;
                            case 307:
                                openStickersPackage(msg);
                                break;
                            case 308: {
                                // 听筒播放
                                ToastHelper.showText(getString(R.string.chat_message_menu_ear_tips));
                                // After the earpiece tip, playback through the earpiece starts
                                // 2000 ms later, and only if the screen is still open.
                                if (earHandler == null) {
                                    earHandler = new Handler(getMainLooper());
                                }
                                earHandler.postDelayed(() -> playVoiceByEar(msg), 2000L);
                                break;
                            }
                            default:
                                break;
                        }
                    }

                    private void playVoiceByEar(MsgBean msg) {
                        if (!isFinishing() && !isDestroyed()) {
                            playVoice(msg, false);
                        }
                    }
                });
                // List touches are blocked for 1000 ms while the menu opens, so the long press is
                // not taken as a scroll or tap.
                mBinding.chatBottomBar.setmEnabledRecyclerViewTouch(false);
                popupBuilder.atView(view).isRequestFocus(true).isDestroyOnDismiss(true).asCustom(messageMenuPopUp).show();
                mBinding.chatBottomBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBinding.chatBottomBar.setmEnabledRecyclerViewTouch(true);
                    }
                }, 1000L);
            }

            @Override
            public void onItemClick(View view, int position) {
                // A stale position shows no avatar menu.
                LogUtils.dTag(TAG, "onAvatarLongClick:-------> " + position);
                MsgBean bean = getMsgAt(position);
                if (bean != null) {
                    showAvatarMenu(view, bean);
                }
            }
        });

        // 点击消息内部元素触发的动作
        chatAdapter.setOnMsgClickListener(new BaseMessageHolder.MessageActionListener() {
            private void resendClickedMsg(MsgBean bean) {
                dispatchMsg(bean);
            }

            @Override
            public void onMessageAction(int position, int msgType, int clickType, boolean checked, String linkUrl) {
                LogUtils.dTag(TAG, "onMsgClick:-------> " + position + "------------------>" + msgType
                        + "------------------>" + clickType);
                MsgBean bean = getMsgAt(position);
                if (bean == null) {
                    return;
                }
                // Click type 0 on types 1, 2 and 500 previews media; 4 plays voice; 5 opens a file
                // that has a path; 6 opens a card outside multi-select; 14 checks a red packet; 16
                // goes to the subclass; 18 opens a forwarded bundle. Other types do nothing.
                switch (clickType) {
                    case 0:
                        if (msgType != 1 && msgType != 2) {
                            if (msgType == 4) {
                                playVoice(bean, true);
                                break;
                            }
                            if (msgType == 5) {
                                if (bean.getFilePath() != null) {
                                    onFileMsgClick(bean);
                                }
                                break;
                            }
                            if (msgType == 6) {
                                if (!chatAdapter.isMultiSelectMode()) {
                                    openCardDetail(bean);
                                }
                                break;
                            }
                            if (msgType == 14) {
                                checkRedPacket(bean);
                                break;
                            }
                            if (msgType == 16) {
                                onCustomMsgClick(bean);
                                break;
                            }
                            if (msgType == 18) {
                                openForwardDetail(bean);
                                break;
                            }
                            if (msgType != 500) {
                                break;
                            }
                        }
                        previewMedia(msgType, bean);
                        break;
                    case 1: {
                        // 发送失败，确认后重发
                        ImClientBootstrap.getInstance().getImClient().getMsgTimeoutTimerManager().remove(bean.getFp());
                        MessageResendConfirmPopup messageResendConfirmPopup = new MessageResendConfirmPopup(ChatActivity.this);
                        new PopupBuilder.Builder(ChatActivity.this)
                                .hasStatusBarShadow(false)
                                .asCustom(messageResendConfirmPopup)
                                .show();
                        messageResendConfirmPopup.setOnConfirmClickListener(() -> resendClickedMsg(bean));
                        break;
                    }
                    case 2:
                        checkUploadFile(bean);
                        break;
                    case 3:
                        updateSelection(bean, checked);
                        break;
                    case 4:
                        onMsgExtraClick(bean);
                        break;
                    case 5:
                        getGroupMemberRole();
                        break;
                    case 6:
                        ChatLinkActivity.startForUrl(ActivityUtils.getTopActivity(), 1, linkUrl, bean.getFp());
                        break;
                    case 8:
                        // A failed message of this user's own goes through the resend path (click
                        // type 1); any other message is translated again.
                        if (bean.isMeSend() && bean.getSendStatus() == -1) {
                            // 发送失败，按重发处理
                            onMessageAction(position, -1, 1, false, null);
                            break;
                        }
                        // 重新翻译
                        translateMsg(bean);
                        break;
                    case 9: {
                        // Opens the group's activity settings only when the subclass reports
                        // scores.
                        Pair<Boolean, Pair<Long, Long>> scoreInfo = getGroupScoreInfo();
                        if (scoreInfo.first) {
                            GroupActiveConfigActivity.start(ChatActivity.this, scoreInfo.second.first);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        // Rows the adapter reports as read are queued once for the next periodic report.
        chatAdapter.setOnMsgReadListener(readKey -> {
            if (!unreadFpList.contains(readKey)) {
                unreadFpList.add(readKey);
            }
        });
        chatAdapter.setOnGameMsgListener(gameMsgListener);

        mBinding.chatRefresh.setNestedScrollingEnabled(false);
        // Updates atBottom and the scroll-to-bottom arrow on every scroll.
        mBinding.chatRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // atBottom follows whether the last row is the last visible one.
                // The scroll-to-bottom arrow mirrors it.
                if (layoutManager.findLastVisibleItemPosition() != chatAdapter.getItemCount() - 1) {
                    atBottom = false;
                    mBinding.scrollBottomIv.setVisibility(View.VISIBLE);
                } else {
                    atBottom = true;
                    mBinding.scrollBottomIv.setVisibility(View.GONE);
                }
            }
        });

        click(mBinding.scrollBottomIv, this::onScrollBottomClick);

        // 多选条目数量变化监听
        chatAdapter.setOnMultiSelectCountChangeListener((count, forwardDisabled) -> updateMultiCount(count, forwardDisabled));
        // 发现新消息
        MessageStore.getInstance().registerMessageListener(chatId, chatMessageListener);
        // Sets the schedule-delete flag from the server.
        checkScheduleDelete();
        click(mBinding.btLinkAdd, this::onAddLinkClick);
        click(mBinding.btLinkNetCheck, this::openNetCheck);
        click(mBinding.btLinkSetting, this::onLinkSettingClick);
        click(mBinding.tvMultiple, this::onMultipleSelect);
        // The links are fetched only when the link bar was built in initView.
        if (linkAreaVisible) {
            loadChatLinks();
        }

        // Bound to this activity's lifecycle, so LiveEventBus stops delivering these events once
        // it is destroyed.
        LiveEventBus.get("updateChatUpFile").observe(this, this::onChatUpFileUpdated);
        LiveEventBus.get("translate_switch").observe(this, this::onTranslateSwitchChanged);
        LiveEventBus.get("showRedPack").observe(this, this::onRedPackShow);
        // 提交翻译配置
        LiveEventBus.get("updateChatSendTranslateConfig", String.class)
                .observe(this, this::onTranslateConfigUpdated);
        // Row refreshes for this chat's file messages arrive through onFileMsgUpdated.
        MediaSendManager.getInstance().observeFileMsg(chatId, this::onFileMsgUpdated);
    }

    public final void saveAndSendMsg(MsgBean messageBean) {
        // prepareMsg sets status 1 and makes sure there is an fp before MessageStore sends it.
        prepareMsg(messageBean);
        MessageStore.getInstance().sendMsg(messageBean);
    }

    // 是否在可撤回时间内
    public boolean isWithinRecallTime(MsgBean bean, BootInfo bootInfo) {
        // A missing configuration or a limit of 0 means no message can be recalled. With a limit
        // of 120000 ms and a message sent 90 seconds ago, 90000 ≤ 120000, so it can be.
        long elapsed = ServerTime.now() - bean.getLocalSendTime();
        if (bootInfo == null) {
            bootInfo = UserSettings.getInstance().getBootInfo();
        }
        long messageRecallTimeMilli;
        if (bootInfo != null && bootInfo.getConfigInfo() != null) {
            messageRecallTimeMilli = bootInfo.getConfigInfo().getMessageRecallTimeMilli();
        } else {
            messageRecallTimeMilli = 0L;
        }
        if (messageRecallTimeMilli == 0L) {
            return false;
        }
        return elapsed <= messageRecallTimeMilli;
    }

    /**
     * 发送文字消息；isResend 为 true 时重发 resendMsg
     */
    public final void sendText(String text, ArrayList<HashMap<String, Object>> atList, MsgBean resendMsg, boolean isResend) {
        // A resend removes the old row first. With translation on and the message not yet
        // translated (status not 2), it is queued again to wait for translation; otherwise
        // MessageStore resends it as it is.
        if (isResend) {
            removeMsgByFp(resendMsg.getFp());
            if (isTranslateEnabled() && resendMsg.getTranslateStatus() != 2) {
                resendMsg.setSendStatus(1);
                resendMsg.setLocalSendTime(ServerTime.now());
                resendMsg.setTranslateStatus(1);
                MsgTranslator.getInstance().addPending(resendMsg.getFp(), resendMsg);
                MessageStore.getInstance().saveAndQueueMsg(resendMsg);
            } else {
                MessageStore.getInstance().resendMsg(resendMsg);
            }
        } else {
            // 先去掉 @ 的名字再过滤文本，之后再插回去
            Iterator<HashMap<String, Object>> iterator = atList.iterator();
            String plainText = text;
            while (iterator.hasNext()) {
                HashMap<String, Object> atInfo = iterator.next();
                int start = (Integer) atInfo.get("start");
                int end = (Integer) atInfo.get("end");
                try {
                    // replace removes every occurrence of that text, and a bad range leaves the
                    // text as it was.
                    plainText = plainText.replace(text.substring(start, end), "");
                } catch (Exception e) {
                    // A bad range leaves the text as it is.
                }
            }
            String filteredText = TextFilter.filter(plainText);
            StringBuilder builder = new StringBuilder(filteredText);
            for (HashMap<String, Object> atInfo : atList) {
                int start = (Integer) atInfo.get("start");
                String name = (String) atInfo.get("name");
                // Names go back in at their start offsets, capped at the current length in case
                // filtering shortened the text. "@Ann hi" with a mention 0 to 4 becomes " hi" and
                // then "@Ann hi" again.
                builder.insert(Math.min(start, builder.length()), name);
            }
            TextMsgContent content = TextMsgContent.obtain(builder.toString(), atList);
            MsgBean msgBean = MsgBean.obtainTextMsg(chatId, isGroup ? 1 : 0, content);
            // The quoted message's server id is attached.
            if (quoteMsg != null) {
                msgBean.setQuoteID(quoteMsg.getsMsgId());
            }
            // With translation on, the message is stored as pending and sent once translated;
            // otherwise it is sent at once.
            if (isTranslateEnabled()) {
                msgBean.setTranslateStatus(1);
                MsgTranslator.getInstance().addPending(msgBean.getFp(), msgBean);
                MessageStore.getInstance().saveAndQueueMsg(msgBean);
            } else {
                MessageStore.getInstance().sendMsg(msgBean);
            }
        }
    }

    public void pickFile() {
        // The file selector opens only after the server confirms the "UPFILE" permission.
        checkUserAuthority(this::openFileSelector, "UPFILE");
    }

    /**
     * Called after a history page is shown and from onNewIntent. true means the screen was just
     * entered.
     */
    public abstract void checkPositionMsg(boolean isFirstLoad);

    /**
     * Every send path checks this first and sends nothing when it returns false.
     */
    public abstract boolean canSendMsg();

    /**
     * Return true to keep a received message out of the list.
     */
    public abstract boolean interceptReceivedMsg(MsgBean bean, String toId);

    /**
     * Called when a type 6 message is tapped outside multi-select mode.
     */
    public abstract void openCardDetail(MsgBean bean);

    public abstract void onCustomMsgClick(MsgBean bean);

    /**
     * Called for click type 4 on a message.
     */
    public abstract void onMsgExtraClick(MsgBean bean);

    /**
     * Called when a message's avatar is tapped.
     */
    public abstract void showAvatarMenu(View view, MsgBean bean);

    public abstract void openChatSettings();

    /**
     * true asks for a video call, false for a voice call.
     */
    public abstract void startCall(boolean videoCall);

    public abstract void showAtPicker();

    /**
     * Passed to the delete and long-press popups and to newly attached group messages.
     */
    public abstract int getGroupMemberRole();
}
