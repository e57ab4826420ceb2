/*
 * Singleton map from peer uid to conversation, filled by put and read through getConversation or
 * all.
 */
package unnamed;

import com.valbevel.imsdk.db.greendao.ConversationEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The signed-in user's conversations, by peer (a user or a group).
 */
public class ConversationCache {
    private static final ConversationCache INSTANCE = new ConversationCache();

    private final Map<String, ConversationEntity> conversations = new ConcurrentHashMap<>();

    public static ConversationCache getInstance() {
        return INSTANCE;
    }

    /** The conversation with that peer, or null. */
    public ConversationEntity getConversation(String chatId) {
        // ConcurrentHashMap.get(null) would throw, so a null id returns null instead.
        return chatId == null ? null : conversations.get(chatId);
    }

    void put(ConversationEntity conversation) {
        // A second conversation with the same peer uid replaces the first.
        conversations.put(conversation.getPeerUid(), conversation);
    }

    List<ConversationEntity> all() {
        // A new list in no fixed order; changing it leaves the cache untouched.
        return new ArrayList<>(conversations.values());
    }

    void clear() {
        conversations.clear();
    }
}
