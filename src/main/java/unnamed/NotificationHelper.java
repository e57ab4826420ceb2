/*
 * Cancels a chat's notification through the system NotificationManager by tag chatId and id 0. A
 * notification is cleared here only if it was posted with that same tag and id.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

/**
 * The app's message notifications: one per chat, tagged with the chat id.
 */
public class NotificationHelper {
    private static final NotificationHelper INSTANCE = new NotificationHelper();

    public static NotificationHelper getInstance() {
        return INSTANCE;
    }

    /** The chat is open: its notification goes. */
    public void clearNotification(String chatId) {
        ((NotificationManager) Utils.getApp().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(chatId, 0);
    }
}
