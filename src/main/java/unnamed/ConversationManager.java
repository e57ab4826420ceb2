/*
 * Updates the in-memory conversation list as messages come and go. onMessage finds or creates the
 * chat's ConversationEntity in ConversationCache, takes its name and avatar from the contact store
 * or from the message, then records the last message and the unread count. It also copies the
 * message into ConversationLastMsgStore. getConversations reads the same cache, filtered to one
 * user. Each call reads the current uid from CurrentUser.
 */
package unnamed;

import com.valbevel.imsdk.contact.db.ContactDaoManager;
import com.valbevel.imsdk.contact.model.ContactEntity;
import com.valbevel.imsdk.db.greendao.ConversationEntity;
import com.valbevel.imsdk.db.greendao.GroupEntity;
import com.valbevel.imsdk.netty.model.MsgBean;
import com.valbevel.imsdk.netty.model.TextMsgContent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the conversation list up to date with the messages that come and go.
 */
public class ConversationManager {
    private static final ConversationManager INSTANCE = new ConversationManager();

    public static ConversationManager getInstance() {
        return INSTANCE;
    }

    /** The user's conversations, newest first. */
    public List<ConversationEntity> getConversations(String userUid) {
        List<ConversationEntity> list = new ArrayList<>();
        for (ConversationEntity conversation : ConversationCache.getInstance().all()) {
            // The cache holds the conversations of every user; only those whose myId equals
            // userUid are kept.
            if (conversation.getMyId().equals(userUid)) {
                list.add(conversation);
            }
        }
        // The largest dialogTime comes first, so times 300, 100, 200 come out as 300, 200, 100.
        // List.sort is stable, so ties keep their cache order.
        list.sort(Comparator.comparingLong(ConversationEntity::getDialogTime).reversed());
        return list;
    }

    public void updateLocalSendTime(String chatId, long localSendTime) {
        // An unknown chatId is ignored; no conversation is created here.
        ConversationEntity conversation = ConversationCache.getInstance().getConversation(chatId);
        if (conversation != null) {
            conversation.setLocalSendTime(localSendTime);
        }
    }

    /** A message of the chat was sent or received; an unread one counts towards the unread. */
    void onMessage(MsgBean msg, boolean unread) {
        String me = CurrentUser.getUid();
        String chatId = msg.getTargetId();
        ConversationEntity conversation = ConversationCache.getInstance().getConversation(chatId);
        // The first message of a chat creates its entry and adds it to the cache. Later messages
        // reuse that entry, so name and avatar are set only once.
        if (conversation == null) {
            conversation = new ConversationEntity(me, chatId, msg.getChatType());
            // Chat type 1 takes the group's name and avatar. When the group is not stored, it
            // falls back to the chatId and no avatar.
            if (msg.getChatType() == 1) {
                GroupEntity group = ContactDaoManager.getInstance().getGroup(me, chatId);
                conversation.setUserName(group == null ? chatId : group.getGroupName());
                conversation.setAvatar(group == null ? null : group.getGroupAvatar());
            } else {
                ContactEntity friend = ContactDaoManager.getInstance().getFriend(me, chatId);
                conversation.setUserName(friend != null ? friend.getNickNameOrRemark() : msg.isMeSend() ? chatId : msg.getFromNickName());
                conversation.setAvatar(friend != null ? friend.getAvatar() : msg.isMeSend() ? null : msg.getFromAvatar());
            }
            ConversationCache.getInstance().put(conversation);
        }
        TextMsgContent text = msg.getTextMsgContent();
        // A message without text content shows an empty preview.
        conversation.setLastMsg(msg.getsMsgId(), text != null ? text.getContent() : "", msg.getLocalSendTime());
        if (unread) {
            conversation.setUnReadCount(conversation.getUnReadCount() + 1);
        }
        // Keeps the store's last message in step with this conversation's preview for the same
        // chat.
        ConversationLastMsgStore.getInstance().put(me, chatId, msg);
    }
}
