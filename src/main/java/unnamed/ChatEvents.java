/*
 * Singleton holding two callbacks. A setter replaces any earlier listener, and each fire method
 * calls the current one on the caller's thread, or does nothing when none is set.
 */
package unnamed;

import java.util.function.Consumer;

/**
 * Chat-wide events for the open group chat, one listener each (null clears): reload the messages
 * (after the connection comes back), and drop the messages of removed users.
 */
public class ChatEvents {
    private static final ChatEvents INSTANCE = new ChatEvents();

    private Runnable reloadListener;
    private Consumer<String[]> usersRemovedListener;

    public static ChatEvents getInstance() {
        return INSTANCE;
    }

    public void setOnReloadListener(Runnable listener) {
        reloadListener = listener;
    }

    public void setOnUsersRemovedListener(Consumer<String[]> listener) {
        usersRemovedListener = listener;
    }

    void fireReload() {
        if (reloadListener != null) {
            reloadListener.run();
        }
    }

    void fireUsersRemoved(String[] uids) {
        if (usersRemovedListener != null) {
            // The uid array goes to the listener as is, without a copy.
            usersRemovedListener.accept(uids);
        }
    }
}
