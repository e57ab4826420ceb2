/*
 * Two-level in-memory store: chat id maps to fp, which maps to the message, so messages with the
 * same fp collapse into one. Reads sort a fresh copy on each call, and lookups by sMsgId scan that
 * copy. The member methods only forward to GroupMemberCache.
 */
package unnamed;

import com.valbevel.imsdk.netty.model.GroupMember;
import com.valbevel.imsdk.netty.model.MsgBean;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * The messages of each chat that this run has fetched, sent or received, by fp; a chat's
 * messages come out in send-time order. Group members go to {@link GroupMemberCache}.
 */
public class ChatCache {
    private static final ChatCache INSTANCE = new ChatCache();

    /**
     * Both levels are ConcurrentHashMaps, which refuse null keys, so putMsg needs a non-null chat
     * id and fp.
     */
    private final Map<String, Map<String, MsgBean>> chats = new ConcurrentHashMap<>();

    public static ChatCache getInstance() {
        return INSTANCE;
    }

    public boolean hasMsgs(String chatId) {
        Map<String, MsgBean> chat = chats.get(chatId);
        return chat != null && !chat.isEmpty();
    }

    /** Keeps the message, replacing the one with its fp. */
    public void putMsg(MsgBean msg, String chatId) {
        chats.computeIfAbsent(chatId, id -> new ConcurrentHashMap<>()).put(msg.getFp(), msg);
    }

    public boolean hasMember(String chatId, String uid) {
        return GroupMemberCache.getInstance().getMember(chatId, uid) != null;
    }

    public void putMember(String chatId, GroupMember member) {
        GroupMemberCache.getInstance().put(chatId, member);
    }

    public void updateMsgContent(String targetId, String fp, String content) {
        MsgBean msg = get(targetId, fp);
        if (msg != null) {
            // Changes the cached object in place; nothing happens when the chat or fp is unknown.
            msg.setContent(content);
        }
    }

    MsgBean get(String chatId, String fp) {
        Map<String, MsgBean> chat = chats.get(chatId);
        // The fp check is needed because ConcurrentHashMap.get(null) throws NullPointerException.
        return chat == null || fp == null ? null : chat.get(fp);
    }

    MsgBean findBySMsgId(String chatId, String sMsgId) {
        // Linear scan in send-time order, so the oldest message with that sMsgId wins; a null
        // sMsgId never matches.
        for (MsgBean msg : list(chatId)) {
            if (sMsgId != null && sMsgId.equals(msg.getsMsgId())) {
                return msg;
            }
        }
        return null;
    }

    /** The chat's messages, oldest first (a new list). */
    List<MsgBean> list(String chatId) {
        Map<String, MsgBean> chat = chats.get(chatId);
        List<MsgBean> list = chat == null ? new ArrayList<>() : new ArrayList<>(chat.values());
        // Messages sent at 30, 10 and 20 come out as 10, 20, 30; equal times keep the map's
        // unspecified order.
        list.sort(Comparator.comparingLong(MsgBean::getLocalSendTime));
        return list;
    }

    /** Drops the chat's messages that match; true if any was dropped. */
    boolean removeIf(String chatId, Predicate<MsgBean> filter) {
        Map<String, MsgBean> chat = chats.get(chatId);
        // Removes through the live values view, so matching messages leave the chat map itself.
        return chat != null && chat.values().removeIf(filter);
    }

    void clear(String chatId) {
        chats.remove(chatId);
    }

    void clearAll() {
        chats.clear();
    }
}
