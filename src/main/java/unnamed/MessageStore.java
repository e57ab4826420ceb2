/*
 * A process-wide singleton that runs every IM server request and keeps this run's messages,
 * conversations and group members in caches. Each public query or action builds a JSON body and
 * goes through call(), which runs the request on a background pool and posts the result or failure
 * back to the main thread. Returned messages pass through adoptAll, which swaps in the cached
 * object with the same fp so that the shown object is the one updated. Push-channel hooks feed the
 * same caches and hand results to the per-chat callbacks registered by open screens. init must run
 * before anything that reads the context.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.StringRes;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valbevel.base.http.HttpException;
import com.valbevel.base.http.model.LoginModel;
import com.valbevel.imsdk.contact.db.ContactDaoManager;
import com.valbevel.imsdk.contact.model.ContactEntity;
import com.valbevel.imsdk.db.greendao.ConversationEntity;
import com.valbevel.imsdk.db.greendao.GroupEntity;
import com.valbevel.imsdk.http.api.ChatLinkGetListApi;
import com.valbevel.imsdk.netty.im.ImClient;
import com.valbevel.imsdk.netty.im.ImClientBootstrap;
import com.valbevel.imsdk.netty.im.callback.SendMessageCallback;
import com.valbevel.imsdk.netty.model.GroupMember;
import com.valbevel.imsdk.netty.model.MsgBean;
import com.valbevel.imsdk.netty.model.call.BizCallEvent;
import com.valbevel.imsdk.netty.model.call.GroupCallNotifyEvent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * The IM store facade: the one object the screens ask for messages, conversations and groups.
 * The server is the source of truth; what this run has fetched, sent or received is kept in the
 * caches. Requests go out through the signed-in user's IM client, and every callback arrives on
 * the main thread.
 */
public class MessageStore {
    /**
     * Created eagerly, so getInstance always returns the same object with no locking.
     */
    private static final MessageStore INSTANCE = new MessageStore();
    /**
     * Page size sent with every paged history request from fetchHistory.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Gson needs this captured generic type to build a list of MsgBean rather than a list of plain
     * maps.
     */
    private static final Type MSG_LIST = new TypeToken<ArrayList<MsgBean>>() { }.getType();

    private final Gson gson = new Gson();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Threads are daemons named "message-store"; the cached pool creates threads on demand and
     * reuses idle ones.
     */
    private final ExecutorService io = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "message-store");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Keyed by chat id, at most one callback per chat; a later registration for the same chat
     * replaces the earlier one.
     */
    private final Map<String, MessageLoadCallback> loadCallbacks = new ConcurrentHashMap<>();
    /**
     * Whether a chat has an entry here is also what onReceived and onUsersRemoved treat as that
     * chat being open.
     */
    private final Map<String, ChatMessageListener> messageListeners = new ConcurrentHashMap<>();
    /**
     * A single listener for read receipts of every chat; setting it again replaces the previous
     * one.
     */
    private ReadStatusListener readStatusListener;
    /**
     * Null until onConnected's contact request returns and again after reset; getCurrentUser falls
     * back to the login model meanwhile.
     */
    private ContactEntity currentUser;
    /**
     * Set only by init; getContext, getString and getDownloadPath depend on init having been
     * called.
     */
    private Context context;

    public static MessageStore getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept, so the singleton holds no reference to the calling
        // screen.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public String getString(@StringRes int resId) {
        return context.getString(resId);
    }

    /** The signed-in user's profile (as the server has it once connected). */
    public ContactEntity getCurrentUser() {
        // The fallback object is rebuilt from the login model on every call and never stored; with
        // no login model all three fields stay null.
        if (currentUser == null) {
            LoginModel login = UserSettings.getInstance().getLoginModel();
            JsonObject json = new JsonObject();
            json.addProperty("userUid", login == null ? null : login.getUserUID());
            json.addProperty("nickname", login == null ? null : login.getNickname());
            json.addProperty("avatar", login == null ? null : login.getAvatar());
            return gson.fromJson(json, ContactEntity.class);
        }
        return currentUser;
    }

    // ---- registrations of the open chats ----

    public void registerLoadCallback(String chatId, MessageLoadCallback callback) {
        // Both registrations replace any earlier entry for the chat; onChatClosed removes them.
        loadCallbacks.put(chatId, callback);
    }

    public void registerMessageListener(String chatId, ChatMessageListener listener) {
        messageListeners.put(chatId, listener);
    }

    public void setReadStatusListener(ReadStatusListener listener) {
        readStatusListener = listener;
    }

    /** The chat's screen is gone: its callbacks go too. */
    public void onChatClosed(String chatId) {
        // Removing both entries is what stops results that arrive later from reaching the closed
        // screen.
        loadCallbacks.remove(chatId);
        messageListeners.remove(chatId);
        ImConnectionManager.getInstance().unregister(chatId);
    }

    // ---- loading ----

    /**
     * Loads the chat's messages for its load callback: a refresh loads the newest page (with the
     * chat's messages still on their way out) for onFirstLoad; otherwise the page before
     * fromMsg (the newest page when fromMsg is null) goes to onHistoryLoad, empty at the start.
     */
    public void loadMessages(String chatId, boolean isRefresh, boolean isGroup, MsgBean fromMsg, int shownCount, int loadedCount) {
        // onLoadStart fires at once, before the request, if a callback is registered right now.
        MessageLoadCallback start = loadCallbacks.get(chatId);
        if (start != null) {
            start.onLoadStart();
        }
        // A refresh or a missing anchor sends beforeTime 0, which gives the newest page; otherwise
        // the page ends before the anchor's local send time, e.g. an anchor at 5000 asks for
        // messages before 5000.
        long before = isRefresh || fromMsg == null ? 0 : fromMsg.getLocalSendTime();
        fetchHistory(chatId, before, 0, (list, more) -> {
            // The callback is looked up again when the reply arrives, so a chat closed meanwhile
            // gets nothing.
            MessageLoadCallback callback = loadCallbacks.get(chatId);
            if (callback == null) {
                return;
            }
            if (isRefresh) {
                // Cached messages still sending (1) or failed (-1) are moved to the end of the
                // page: remove drops a copy that is already there (by equals), so a pending
                // message on the page is not listed twice, and add appends it; e.g. a page of 20
                // with one pending message already on it stays at 20 with that one last.
                for (MsgBean msg : ChatCache.getInstance().list(chatId)) {
                    if (msg.getSendStatus() == 1 || msg.getSendStatus() == -1) {
                        list.remove(msg);
                        list.add(msg);
                    }
                }
                // The count passed is the merged list's size, pending messages included.
                callback.onFirstLoad(list, list.size());
            } else {
                callback.onHistoryLoad(list, fromMsg == null);
            }
        }, (code, msg) -> {
            // On failure a refresh shows whatever the cache holds with count 0, and a history load
            // gets an empty list.
            MessageLoadCallback callback = loadCallbacks.get(chatId);
            if (callback != null && isRefresh) {
                callback.onFirstLoad(ChatCache.getInstance().list(chatId), 0);
            } else if (callback != null) {
                callback.onHistoryLoad(new ArrayList<>(), fromMsg == null);
            }
        });
    }

    /** The messages from lastTime on (the newest page when lastTime is 0). */
    public void queryHistory(String chatId, boolean isRefresh, long lastTime, HistoryCallback callback) {
        // The third argument is !more, so true means the server has nothing further; on failure
        // the cached list goes out with that flag set to true.
        fetchHistory(chatId, 0, lastTime, (list, more) -> callback.onHistoryLoaded(list, isRefresh, !more),
                (code, msg) -> callback.onHistoryLoaded(ChatCache.getInstance().list(chatId), isRefresh, true));
    }

    /** Blocking (call it off the main thread): the messages from the one at sendTime on. */
    public List<MsgBean> queryMsgsFrom(String chatId, String fp, long sendTime) {
        // The request runs on the calling thread through the IM client, so this must not run on
        // the main thread.
        JsonObject body = new JsonObject();
        body.addProperty("chatId", chatId);
        body.addProperty("sinceTime", sendTime);
        try {
            JsonObject data = client().request("im/history", body).getAsJsonObject();
            return adoptAll(chatId, data.get("list"));
        } catch (IOException | HttpException e) {
            // On failure the cached messages are filtered by local send time: for sendTime 500, a
            // message at 499 is dropped and one at 500 is kept.
            List<MsgBean> list = ChatCache.getInstance().list(chatId);
            list.removeIf(msg -> msg.getLocalSendTime() < sendTime);
            return list;
        }
    }

    /** The chat's text messages containing keyword (any when empty) from senderUids (any when empty). */
    public void searchTextMessages(String chatId, String keyword, int msgType, Set<String> senderUids, Consumer<List<MsgBean>> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("chatId", chatId);
        body.addProperty("keyword", keyword);
        // A null sender set is sent as an empty JSON array; a failed request reports an empty
        // list.
        body.add("senderUids", gson.toJsonTree(senderUids == null ? new HashSet<>() : senderUids));
        call("im/search", body, data -> callback.accept(adoptAll(chatId, data)),
                (code, msg) -> callback.accept(new ArrayList<>()));
    }

    /** The chat's images and videos (type 0; 1 or 2 for one kind) from senderUids (any when empty), oldest first. */
    public void queryMediaMsgs(String chatId, int type, HashSet<?> senderUids, Consumer<List<MsgBean>> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("chatId", chatId);
        body.addProperty("type", type);
        body.add("senderUids", gson.toJsonTree(senderUids));
        // No fail handler is passed, so on a failed request the callback is never run.
        call("im/media", body, data -> callback.accept(adoptAll(chatId, data)), null);
    }

    /** The kept message with that server id, or null. */
    public MsgBean findMsg(String chatId, String sMsgId) {
        // These lookups read only the cache and never reach the server.
        return ChatCache.getInstance().findBySMsgId(chatId, sMsgId);
    }

    /** The kept message with that fp, or null. */
    public MsgBean getMsgByFp(String chatId, String fp) {
        return ChatCache.getInstance().get(chatId, fp);
    }

    public MsgBean queryMessage(String chatId, String fp) {
        return getMsgByFp(chatId, fp);
    }

    /**
     * Sends both bounds, the page size, and reads "list" and "more" from the reply; done receives
     * the adopted list and the more flag.
     */
    private void fetchHistory(String chatId, long beforeTime, long sinceTime, BiConsumer<List<MsgBean>, Boolean> done, Fail fail) {
        JsonObject body = new JsonObject();
        body.addProperty("chatId", chatId);
        body.addProperty("beforeTime", beforeTime);
        body.addProperty("sinceTime", sinceTime);
        body.addProperty("size", PAGE_SIZE);
        call("im/history", body, data -> done.accept(adoptAll(chatId, data.getAsJsonObject().get("list")),
                data.getAsJsonObject().get("more").getAsBoolean()), fail);
    }

    private List<MsgBean> adoptAll(String chatId, JsonElement json) {
        // Each message that is already cached under its fp takes the server's id, send status and
        // read count, and the cached object replaces it in the returned list.
        List<MsgBean> list = gson.fromJson(json, MSG_LIST);
        for (int i = 0; i < list.size(); i++) {
            MsgBean kept = ChatCache.getInstance().get(chatId, list.get(i).getFp());
            if (kept != null) {
                // The message shown keeps being the one updated.
                kept.setsMsgId(list.get(i).getsMsgId());
                kept.setSendStatus(list.get(i).getSendStatus());
                kept.setSendReadCount(list.get(i).getSendReadCount());
                list.set(i, kept);
            } else {
                // A message new to this run is marked and filed under its chat before being
                // cached.
                adopt(list.get(i));
                ChatCache.getInstance().putMsg(list.get(i), chatId);
            }
        }
        return list;
    }

    /** Marks the user's own messages, and puts a message under its chat on this side. */
    private void adopt(MsgBean msg) {
        // The flag is true only when the sender's real uid matches the current user's uid.
        msg.setMeSend(msg.getFromRealUid() != null && msg.getFromRealUid().equals(CurrentUser.getUid()));
        // For a chat type other than 1 sent by someone else, the target becomes the sender; e.g. a
        // message from u2 addressed to the user is filed under chat u2.
        if (msg.getChatType() != 1 && !msg.isMeSend()) {
            msg.setTargetId(msg.getFromRealUid());
        }
    }

    // ---- sending ----

    /** Shows the message in its chat and sends it. */
    public void sendMsg(MsgBean msg) {
        // The message is cached and its conversation updated before sending, so it shows at once
        // as on its way.
        ChatCache.getInstance().putMsg(msg, msg.getTargetId());
        ConversationManager.getInstance().onMessage(msg, false);
        // The open chat's send callback, if any, is told about the new message before the request
        // goes out.
        SendMessageCallback callback = ImConnectionManager.getInstance().getSendCallback(msg.getTargetId());
        if (callback != null) {
            callback.onAttached(msg);
        }
        // The inner onAttached does nothing because the attach was already reported above.
        client().send(msg, new SendMessageCallback() {
            @Override
            public void onAttached(MsgBean message) {
            }

            @Override
            public void onSuccess(MsgBean message) {
                ConversationManager.getInstance().onMessage(message, false);
                // The send callback is looked up again when the result arrives, so a chat closed
                // or reopened meanwhile is handled.
                SendMessageCallback now = ImConnectionManager.getInstance().getSendCallback(message.getTargetId());
                if (now != null) {
                    now.onSuccess(message);
                }
            }

            @Override
            public void onError(MsgBean message, Throwable throwable) {
                SendMessageCallback now = ImConnectionManager.getInstance().getSendCallback(message.getTargetId());
                if (now != null) {
                    now.onError(message, throwable);
                }
            }
        });
    }

    /** Sends a failed message again, under its fp. */
    public void resendMsg(MsgBean msg) {
        // The status is set to sending (1) before sendMsg caches and sends the same object, fp
        // unchanged.
        msg.setSendStatus(1);
        sendMsg(msg);
    }

    /**
     * Keeps the message and shows it in its chat without sending it yet: a media message then
     * uploads and goes out through {@link MediaSendManager}; a text waiting for its translation
     * is sent by the translator.
     */
    public void saveAndQueueMsg(MsgBean msg) {
        ChatCache.getInstance().putMsg(msg, msg.getTargetId());
        ConversationManager.getInstance().onMessage(msg, false);
        int type = msg.getMessageType();
        // Message types 1, 2, 4 and 5 go to the media queue; any other type is only cached and
        // attached to the open chat, and nothing sends it here.
        if (type == 1 || type == 2 || type == 4 || type == 5) {
            MediaSendManager.getInstance().queue(msg);
        } else {
            SendMessageCallback callback = ImConnectionManager.getInstance().getSendCallback(msg.getTargetId());
            if (callback != null) {
                callback.onAttached(msg);
            }
        }
    }

    /** Withdraws the message; the others get a withdraw message (type 8). */
    public void withdrawMsg(MsgBean msg, BiConsumer<String, Boolean> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("sMsgId", msg.getsMsgId());
        // The cached message is dropped only after the server accepts the withdrawal; on failure
        // the callback gets false and the cache is untouched.
        call("im/withdraw", body, data -> {
            ChatCache.getInstance().removeIf(msg.getTargetId(), kept -> kept.equals(msg));
            callback.accept(msg.getFp(), true);
        }, (code, text) -> callback.accept(msg.getFp(), false));
    }

    public void deleteMsg(MsgBean msg, boolean bothSides, BiConsumer<String, Boolean> callback) {
        // Wraps the one message in a list and reports its own fp in place of the list.
        deleteMsgs(new ArrayList<>(Arrays.asList(msg)), bothSides, (fps, ok) -> callback.accept(msg.getFp(), ok));
    }

    /**
     * Deletes messages for the user, or on both sides (the others then get a delete message,
     * type 9); messages the server never had go only here.
     */
    public void deleteMsgs(List<MsgBean> list, boolean bothSides, BiConsumer<List<String>, Boolean> callback) {
        List<String> fps = new ArrayList<>();
        JsonArray sMsgIds = new JsonArray();
        for (MsgBean msg : list) {
            fps.add(msg.getFp());
            // Only messages with a non-empty server id are sent to the server; every fp goes into
            // the reported list.
            if (msg.getsMsgId() != null && !msg.getsMsgId().isEmpty()) {
                sMsgIds.add(msg.getsMsgId());
            }
        }
        // Once it runs, every listed message is dropped from the cache, including those without a
        // server id.
        Runnable forget = () -> {
            for (MsgBean msg : list) {
                ChatCache.getInstance().removeIf(msg.getTargetId(), kept -> kept.equals(msg));
            }
            callback.accept(fps, true);
        };
        // With no server id at all, the removal is still posted so the callback runs later on the
        // main thread, as it would after a request.
        if (sMsgIds.size() == 0) {
            main.post(forget);
            return;
        }
        JsonObject body = new JsonObject();
        body.add("sMsgIds", sMsgIds);
        body.addProperty("bothSides", bothSides);
        // On failure nothing is removed and the callback gets false with all fps.
        call("im/delete", body, data -> forget.run(), (code, msg) -> callback.accept(fps, false));
    }

    /** Drops the kept messages of the chat sent before time; true if any was dropped. */
    public boolean deleteMsgsBefore(String chatId, long time) {
        // The comparison is strict: with time 1000, a message at 999 is dropped and one at 1000 is
        // kept.
        return ChatCache.getInstance().removeIf(chatId, msg -> msg.getLocalSendTime() < time);
    }

    /** Drops the kept messages of these senders in the chat. */
    public void deleteUsersMessages(String chatId, String[] uids) {
        List<String> senders = Arrays.asList(uids);
        // Matches on each cached message's real sender uid; the cache alone changes and the server
        // is not asked.
        ChatCache.getInstance().removeIf(chatId, msg -> senders.contains(msg.getFromRealUid()));
    }

    public void clearGroupMessages(String chatId) {
        clearMessages(chatId);
    }

    /** Clears the group's history; done runs (on the main thread) once the server has. */
    public void clearGroupMessages(String chatId, Runnable done) {
        clearMessages(chatId, done);
    }

    public void clearSingleMessages(String chatId) {
        clearMessages(chatId);
    }

    /** Clears the chat's history; done runs (on the main thread) once the server has. */
    public void clearSingleMessages(String chatId, Runnable done) {
        clearMessages(chatId, done);
    }

    private void clearMessages(String chatId) {
        // The no-argument forms pass an empty runnable, so nothing runs when the server answers.
        clearMessages(chatId, () -> {
        });
    }

    /** Clears the chat's history for the user. */
    private void clearMessages(String chatId, Runnable done) {
        JsonObject body = new JsonObject();
        body.addProperty("chatId", chatId);
        // No fail handler is passed, so done never runs if the request fails.
        call("im/clear", body, data -> done.run(), null);
        // The cache and the stored last message are cleared at once, not when the server answers.
        ChatCache.getInstance().clear(chatId);
        ConversationLastMsgStore.getInstance().remove(CurrentUser.getUid(), chatId);
    }

    /** An admin removes these members' messages from the group, for everyone. */
    public void clearMemberMessages(String chatId, ArrayList<String> uids, ActionCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("groupId", chatId);
        body.add("uids", gson.toJsonTree(uids));
        call("group/member/clear", body, data -> {
            // Local removal and the callback happen only after the server accepts.
            deleteUsersMessages(chatId, uids.toArray(new String[0]));
            callback.onSuccess();
        }, callback::onFail);
    }

    // ---- read state and conversations ----

    /** The chat's conversation has nothing unread any more. */
    public void markRead(String chatId) {
        clearUnread(chatId);
    }

    public void clearUnread(String peerUid) {
        // Only the cached conversation changes; nothing is sent to the server, and an uncached id
        // does nothing.
        ConversationEntity conversation = ConversationCache.getInstance().getConversation(peerUid);
        if (conversation != null) {
            conversation.setUnReadCount(0);
        }
    }

    /** Tells the server that the user read that message of peerUid. */
    public void markRead(String sMsgId, String peerUid, MessageCallback callback) {
        JsonObject body = new JsonObject();
        JsonArray keys = new JsonArray();
        // Each key is built as server id, underscore, peer uid, underscore, e.g. "m1_u2_".
        keys.add(sMsgId + "_" + peerUid + "_");
        body.add("keys", keys);
        call("im/read", body, data -> callback.onSuccess(), callback::onFail);
    }

    /** Sets the conversation's unread count. */
    public void updateConversation(ConversationEntity conversation, int unread, boolean notify, ConversationUpdateCallback callback) {
        conversation.setUnReadCount(unread);
        ConversationCache.getInstance().put(conversation);
        // Posted rather than called directly, so the callback runs later on the main thread even
        // though no request is made.
        main.post(() -> callback.onSuccess(conversation));
    }

    /** Refreshes the conversations from the server (names, avatars, last messages). */
    public void updateConversation(String chatId, ConversationUpdateCallback callback) {
        // The whole conversation list is fetched; the callback then gets the cached entry for
        // chatId, which is null if the reply did not include it.
        call("im/conversations", new JsonObject(), data -> {
            putConversations(data);
            if (callback != null) {
                callback.onSuccess(ConversationCache.getInstance().getConversation(chatId));
            }
        }, callback == null ? null : callback::onFail);
    }

    private void putConversations(JsonElement data) {
        String me = CurrentUser.getUid();
        for (JsonElement item : data.getAsJsonArray()) {
            JsonObject json = item.getAsJsonObject();
            // Each item holds a "conversation" object and a "lastMsg" entry.
            ConversationEntity conversation = gson.fromJson(json.get("conversation"), ConversationEntity.class);
            ConversationCache.getInstance().put(conversation);
            // The last message is stored under the current user's uid and the peer uid only when
            // it is a JSON object.
            if (json.get("lastMsg").isJsonObject()) {
                ConversationLastMsgStore.getInstance().put(me, conversation.getPeerUid(), json.getAsJsonObject("lastMsg"));
            }
        }
    }

    // ---- files ----

    /** Where a downloaded file of the chat goes. */
    public String getDownloadPath(String chatId, MsgBean msg) {
        // Uses the app's external files directory "download", or a "download" folder under
        // internal storage when that returns null.
        File dir = context.getExternalFilesDir("download");
        // The file sits in a folder named after the chat, e.g. download/c1/ followed by the
        // message's file name.
        File file = new File(new File(dir != null ? dir : new File(context.getFilesDir(), "download"), chatId), msg.getFileName());
        // Parent folders are created here, so callers can write to the returned path directly.
        file.getParentFile().mkdirs();
        return file.getAbsolutePath();
    }

    /** The message's file is now at path on this device. */
    public void updateFilePath(String chatId, String fp, String path) {
        MsgBean msg = ChatCache.getInstance().get(chatId, fp);
        // Only a cached message is updated; the media manager is then told that its file changed.
        if (msg != null) {
            msg.setLocalFilePath(path);
            MediaSendManager.getInstance().notifyFileChanged(msg);
        }
    }

    // ---- chat settings ----

    public void getChatLinks(String chatId, boolean isGroup, ChatLinkListCallback callback) {
        ChatLinkGetListApi api = new ChatLinkGetListApi().setChatId(chatId).setIsGroup(isGroup);
        // The API object supplies both the request path and the request body.
        call(api.getApi(), api, data -> {
            JsonObject json = data.getAsJsonObject();
            callback.onSuccess(gson.fromJson(json.get("list"), new TypeToken<List<ChatLinkGetListApi.ChatLinkDTO>>() { }.getType()),
                    json.get("canAdd").getAsBoolean());
        }, callback::onFail);
    }

    public void deleteChatLink(String chatId, String tagId, boolean isGroup, ChatLinkDeleteCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("chatId", chatId);
        body.addProperty("tagId", tagId);
        call("chat/link/delete", body, data -> callback.onSuccess(gson.fromJson(data, ChatLinkGetListApi.ChatLinkDTO.class)),
                callback::onFail);
    }

    public void getScheduleDelete(String chatId, boolean isGroup, ScheduleDeleteQueryCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("chatId", chatId);
        // The reply's deleteStartTime and duration are passed on as longs.
        call("chat/scheduleDelete/get", body, data -> callback.onResult(data.getAsJsonObject().get("deleteStartTime").getAsLong(),
                data.getAsJsonObject().get("duration").getAsLong()), callback::onFail);
    }

    /** Messages of the chat live for days (0 = for good); both sides get the system messages. */
    public void setScheduleDelete(String chatId, int days, boolean isGroup, ActionCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("chatId", chatId);
        body.addProperty("days", days);
        call("chat/scheduleDelete/set", body, data -> callback.onSuccess(), callback::onFail);
    }

    // ---- groups ----

    /** The group's info (its members go to the member cache). */
    public void queryGroupInfo(String chatId, GroupInfoCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("groupId", chatId);
        call("group/info", body, data -> {
            JsonObject json = data.getAsJsonObject();
            GroupEntity group = gson.fromJson(json.get("group"), GroupEntity.class);
            // A non-zero errno reports the group as unavailable together with its parsed entity,
            // and the member cache is left as it was.
            int errno = json.get("errno").getAsInt();
            if (errno != 0) {
                callback.onGroupUnavailable(group, errno);
                return;
            }
            GroupMemberCache.getInstance().setMembers(chatId, members(json.get("members")));
            callback.onGroupInfo(group);
        }, (code, msg) -> {
            // Failure code 41002 is reported as unavailable with a null group and -1; any other
            // code goes to onFail.
            if (code == 41002) {
                callback.onGroupUnavailable(null, -1);
            } else {
                callback.onFail(code, msg);
            }
        });
    }

    public void queryGroupMembers(String chatId, GroupMembersCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("groupId", chatId);
        call("group/members", body, data -> {
            List<GroupMember> members = members(data);
            // The member cache for the group is replaced before the callback gets the same list.
            GroupMemberCache.getInstance().setMembers(chatId, members);
            callback.onMembers(members);
        }, callback::onFail);
    }

    private List<GroupMember> members(JsonElement json) {
        return gson.fromJson(json, new TypeToken<ArrayList<GroupMember>>() { }.getType());
    }

    /** The owner takes the admin role from these members (or, with add, gives it). */
    public void removeGroupAdmins(String chatId, ArrayList<String> uids, boolean add, ActionCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("groupId", chatId);
        body.add("uids", gson.toJsonTree(uids));
        body.addProperty("add", add);
        call("group/admin/set", body, data -> callback.onSuccess(), callback::onFail);
    }

    /** The owner hands the group to another member. */
    public void transferGroupOwner(String chatId, String uid, ActionCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("groupId", chatId);
        body.addProperty("uid", uid);
        call("group/owner/transfer", body, data -> callback.onSuccess(), callback::onFail);
    }

    /** Mutes (role 1) or unmutes (role 0) members, for duration seconds (-1 = for good). */
    public void setMembersRole(String chatId, int role, long duration, ArrayList<String> uids, MemberRoleCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("groupId", chatId);
        body.addProperty("role", role);
        body.addProperty("duration", duration);
        body.add("uids", gson.toJsonTree(uids));
        call("group/member/mute", body, data -> callback.onSuccess(), callback::onFail);
    }

    public void queryMuteState(String chatId, MuteStateCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("groupId", chatId);
        call("group/mute/state", body, data -> {
            JsonObject json = data.getAsJsonObject();
            callback.onMuteState(json.get("forbidAll").getAsBoolean(), json.get("forbidMe").getAsBoolean(),
                    json.get("startTime").getAsLong(), json.get("endTime").getAsLong());
        }, callback::onFail);
    }

    public void getGroupNotice(String chatId, String noticeId, GroupNoticeCallback callback) {
        call("group/notice/get", notice(chatId, noticeId),
                data -> callback.onSuccess(gson.fromJson(data, GroupEntity.GroupNoticeDTO.class)), callback::onFail);
    }

    public void deleteGroupNotice(String chatId, String noticeId, ActionCallback callback) {
        call("group/notice/delete", notice(chatId, noticeId), data -> callback.onSuccess(), callback::onFail);
    }

    /** Publishes a new notice (an empty noticeId) or changes one; topStatus 1 pins it. */
    public void saveGroupNotice(String chatId, String noticeId, String content, int topStatus, ActionCallback callback) {
        JsonObject body = notice(chatId, noticeId);
        body.addProperty("content", content);
        body.addProperty("topStatus", topStatus);
        call("group/notice/save", body, data -> callback.onSuccess(), callback::onFail);
    }

    /** The user has read (closed) the notice. */
    public void closeGroupNotice(String groupId, String noticeId, ActionCallback callback) {
        call("group/notice/close", notice(groupId, noticeId), data -> callback.onSuccess(), callback::onFail);
    }

    /**
     * Builds the group and notice id body shared by the get, delete, save and close notice calls.
     */
    private JsonObject notice(String groupId, String noticeId) {
        JsonObject body = new JsonObject();
        body.addProperty("groupId", groupId);
        body.addProperty("noticeId", noticeId);
        return body;
    }

    /** The call going on in the chat, in the flow asked for; onFail(404) when there is none. */
    public void queryCallState(String chatId, boolean oldFlow, CallStateCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("chatId", chatId);
        call("call/state", body, data -> {
            // A null or JSON-null reply is reported as onFail(404).
            if (data == null || data.isJsonNull()) {
                callback.onFail(404, "no call");
            } else if (oldFlow) {
                // oldFlow picks the "biz" object parsed as BizCallEvent; otherwise "notify" is
                // parsed as GroupCallNotifyEvent, and the first argument says which one was used.
                callback.onCallState(true, gson.fromJson(data.getAsJsonObject().get("biz"), BizCallEvent.class));
            } else {
                callback.onCallState(false, gson.fromJson(data.getAsJsonObject().get("notify"), GroupCallNotifyEvent.class));
            }
        }, callback::onFail);
    }

    // ---- what the push channel brings (main thread) ----

    /** A new session: nothing of the last one is kept. */
    void reset() {
        // Every cache is emptied, so nothing from the previous user's session can show.
        ChatCache.getInstance().clearAll();
        GroupMemberCache.getInstance().clear();
        ConversationCache.getInstance().clear();
        ConversationLastMsgStore.getInstance().clear();
        OnlineStatusManager.getInstance().clear();
        // Clearing the profile makes getCurrentUser fall back to the login model until onConnected
        // fetches it again.
        currentUser = null;
    }

    /** Connected: fetches the user's profile, contacts and conversations. */
    void onConnected() {
        // The uid is read when the request starts, and the contacts are stored under that uid.
        String me = CurrentUser.getUid();
        call("contact/list", new JsonObject(), data -> {
            JsonObject json = data.getAsJsonObject();
            currentUser = gson.fromJson(json.get("me"), ContactEntity.class);
            ContactDaoManager.getInstance().setContacts(me,
                    gson.fromJson(json.get("friends"), new TypeToken<ArrayList<ContactEntity>>() { }.getType()),
                    gson.fromJson(json.get("groups"), new TypeToken<ArrayList<GroupEntity>>() { }.getType()));
        }, null);
        // The contacts and conversation requests are independent, and neither has a fail handler.
        call("im/conversations", new JsonObject(), this::putConversations, null);
    }

    /** A message arrived: kept, counted in its conversation and handed to its chat's listener. */
    void onReceived(MsgBean msg) {
        // The target is read before adopt, which may replace it with the sender's uid; the
        // listener later gets this original value.
        String toId = msg.getTargetId();
        adopt(msg);
        String chatId = msg.getTargetId();
        ChatCache cache = ChatCache.getInstance();
        // A withdraw message (type 8) removes the cached message whose server id is the one it
        // names.
        if (msg.getMessageType() == 8 && msg.getBackMsgContent() != null) {
            String withdrawn = msg.getBackMsgContent().getsMsgId();
            cache.removeIf(chatId, kept -> withdrawn.equals(kept.getsMsgId()));
        }
        // A delete message (type 9) removes the cached message with its own server id and is not
        // cached itself; type 100 with display type 2321 is neither cached nor counted.
        if (msg.getMessageType() == 9) {
            cache.removeIf(chatId, kept -> msg.getsMsgId().equals(kept.getsMsgId()));
        } else if (msg.getMessageType() != 100 || msg.getDisplayType() != 2321) {
            cache.putMsg(msg, chatId);
            // The flag passed is true only when the message came from someone else and the chat
            // has no registered listener.
            ConversationManager.getInstance().onMessage(msg, !msg.isMeSend() && !messageListeners.containsKey(chatId));
        }
        if (!msg.isMeSend()) {
            // With the chat's receive translation on, what came gets its translation.
            MsgTranslator.getInstance().syncAutoTranslate(CurrentUser.getUid(), chatId);
        }
        // The chat's listener, if any, gets every message, withdraw, delete and skipped types
        // included.
        ChatMessageListener listener = messageListeners.get(chatId);
        if (listener != null) {
            listener.onChatMessageReceive(msg, toId);
        }
    }

    void onReadReceipt(String fp, String targetId, int sendStatus, long readCount, long totalCount) {
        // The cached message is updated only if it is cached, but the listener is notified either
        // way.
        MsgBean msg = ChatCache.getInstance().get(targetId, fp);
        if (msg != null) {
            msg.setSendStatus(sendStatus);
            msg.setSendReadCount(readCount);
            msg.setSendTotalCount(totalCount);
        }
        if (readStatusListener != null) {
            readStatusListener.onReadStatusChanged(fp, targetId, sendStatus, readCount, totalCount);
        }
    }

    /** An admin removed these members' messages from the group. */
    void onUsersRemoved(String chatId, String[] uids) {
        deleteUsersMessages(chatId, uids);
        // The event fires only when the chat has a registered message listener.
        if (messageListeners.containsKey(chatId)) {
            ChatEvents.getInstance().fireUsersRemoved(uids);
        }
    }

    // ---- requests ----

    interface Fail {
        /**
         * code is the HTTP error's code, or 0 for an I/O failure.
         */
        void onFail(int code, String msg);
    }

    private ImClient client() {
        // The client is looked up on each call, so requests use whichever client is current at the
        // time.
        return ImClientBootstrap.getInstance().getImClient();
    }

    /** One request as the signed-in user; done or fail (may be null) runs on the main thread. */
    void call(String api, Object body, Consumer<JsonElement> done, Fail fail) {
        // The client is taken on the calling thread, before the task runs on the pool.
        ImClient client = client();
        io.execute(() -> {
            try {
                JsonElement data = client.request(api, body);
                // Success is always posted to the main thread, so done must not block.
                main.post(() -> done.accept(data));
            } catch (HttpException e) {
                // With a null fail handler, a failure is dropped and neither callback runs.
                if (fail != null) {
                    main.post(() -> fail.onFail(e.getCode(), e.getMessage()));
                }
            } catch (IOException e) {
                // I/O failures are reported with code 0 and the exception's text.
                if (fail != null) {
                    main.post(() -> fail.onFail(0, e.toString()));
                }
            }
        });
    }
}
