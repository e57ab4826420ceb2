/*
 * Callback for read receipts of messages this user sent, with the whole update carried by one
 * method.
 */
package unnamed;

/**
 * A sent message was read: its fp, its chat, its send status (4) and how many of how many
 * recipients read it.
 */
public interface ReadStatusListener {
    void onReadStatusChanged(String fp, String targetId, int sendStatus, long sendReadCount, long sendTotalCount);
}
