/*
 * Holds one ChatService whose per-chat red-packet state is written by the chat screens and read
 * back later; it lives in memory only.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The IM services the chat screens hand state to. The chat service keeps, per chat, what the
 * red-packet entry was last told after the pay-password check: the chat type (1 single,
 * 2 group), whether sending is enabled (the user has a pay password) and the member count shown.
 */
public class ImServiceHub {
    private static final ImServiceHub INSTANCE = new ImServiceHub();

    private final ChatService chatService = new ChatService();

    public static ImServiceHub getInstance() {
        return INSTANCE;
    }

    public ChatService getChatService() {
        return chatService;
    }

    /** The chat service: each chat's red-packet entry state. */
    public static class ChatService {
        /**
         * Concurrent, so writes and reads from different threads are allowed; a null chat id is
         * rejected by ConcurrentHashMap.
         */
        private final Map<String, ChatState> states = new ConcurrentHashMap<>();

        public void updateChatState(int type, boolean enabled, String chatId, String count) {
            // Each update replaces the chat's whole state with a new immutable ChatState, so a
            // reader never sees half an update.
            states.put(chatId, new ChatState(type, enabled, count));
        }

        /** The chat's state, or null when it was never told. */
        public ChatState getChatState(String chatId) {
            return states.get(chatId);
        }
    }

    /** One chat's red-packet entry state. */
    public static class ChatState {
        public final int type;
        public final boolean enabled;
        /**
         * Kept as the text it was given; nothing here parses it.
         */
        public final String count;

        ChatState(int type, boolean enabled, String count) {
            this.type = type;
            this.enabled = enabled;
            this.count = count;
        }
    }
}
