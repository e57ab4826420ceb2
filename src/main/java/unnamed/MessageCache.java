/*
 * Finds the newest message of a one-to-one chat, trying the in-memory chat cache first.
 */
package unnamed;

import com.valbevel.imsdk.netty.model.MsgBean;

import java.util.List;

/**
 * Message look-ups across the chat cache and the conversation list.
 */
public class MessageCache {
    private static final MessageCache INSTANCE = new MessageCache();

    public static MessageCache getInstance() {
        return INSTANCE;
    }

    /** The newest message of the chat with that peer, or null. */
    public MsgBean getLastMessage(String peerUid) {
        List<MsgBean> list = ChatCache.getInstance().list(peerUid);
        if (!list.isEmpty()) {
            return list.get(list.size() - 1);
        }
        // When the chat cache holds nothing for that peer, the stored last message of the current
        // user's conversation with them is used, and it may be null.
        return ConversationLastMsgStore.getInstance().getMsg(CurrentUser.getUid(), peerUid);
    }
}
