/*
 * Keeps the state of the single IM connection and fans the client's events out. Status goes to
 * every connection listener. Messages, read receipts and member removals go to MessageStore, and
 * presence goes to OnlineStatusManager. connect clears the store and starts the bootstrap with
 * this object as the listener. Chats register send callbacks by chat id, and the senders look them
 * up again through the getters.
 */
package unnamed;

import com.valbevel.imsdk.netty.im.ImClient;
import com.valbevel.imsdk.netty.im.ImClientBootstrap;
import com.valbevel.imsdk.netty.im.callback.ImClientConnectStatusCallback;
import com.valbevel.imsdk.netty.im.callback.SendMediaMessageCallback;
import com.valbevel.imsdk.netty.im.callback.SendMessageCallback;
import com.valbevel.imsdk.netty.model.MsgBean;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in user's IM connection: connects the client, tells the connection listeners its
 * state (a new listener hears the current one at once), keeps each chat's send callbacks, and
 * hands what the push channel brings to the stores.
 */
public class ImConnectionManager implements ImClient.Listener {
    private static final ImConnectionManager INSTANCE = new ImConnectionManager();

    /**
     * Copy-on-write, so listeners may add or remove themselves while a status change is being
     * reported.
     */
    private final List<ImClientConnectStatusCallback> connectListeners = new CopyOnWriteArrayList<>();
    /**
     * One callback per chat id; registering again for the same chat replaces the earlier one.
     */
    private final Map<String, SendMessageCallback> sendCallbacks = new ConcurrentHashMap<>();
    private final Map<String, SendMediaMessageCallback> mediaCallbacks = new ConcurrentHashMap<>();
    /**
     * The last status the client reported; CONNECTING until the first report arrives.
     */
    private int status = ImClient.CONNECTING;
    /**
     * Set when the connection failed, so the next successful connect knows messages may have been
     * missed.
     */
    private boolean lost;

    public static ImConnectionManager getInstance() {
        return INSTANCE;
    }

    /** Connects the user's client to the server; what was kept for an earlier session goes. */
    public void connect(String serverUrl, String uid) {
        MessageStore.getInstance().reset();
        // Reset before starting, so listeners added in the meantime hear "connecting" and not the
        // previous session's state.
        status = ImClient.CONNECTING;
        lost = false;
        ImClientBootstrap.getInstance().start(serverUrl, uid, this);
    }

    public void addConnectListener(ImClientConnectStatusCallback listener) {
        connectListeners.add(listener);
        // The new listener is told the current state at once and need not wait for the next
        // change.
        report(listener);
    }

    public void removeConnectListener(ImClientConnectStatusCallback listener) {
        connectListeners.remove(listener);
    }

    public void registerSendMessageCallback(String chatId, SendMessageCallback callback) {
        sendCallbacks.put(chatId, callback);
    }

    public void registerSendMediaMessageCallback(String chatId, SendMediaMessageCallback callback) {
        mediaCallbacks.put(chatId, callback);
    }

    SendMessageCallback getSendCallback(String chatId) {
        // A null chat id gives null here instead of reaching ConcurrentHashMap, which rejects null
        // keys.
        return chatId == null ? null : sendCallbacks.get(chatId);
    }

    SendMediaMessageCallback getMediaCallback(String chatId) {
        return chatId == null ? null : mediaCallbacks.get(chatId);
    }

    void unregister(String chatId) {
        sendCallbacks.remove(chatId);
        mediaCallbacks.remove(chatId);
    }

    private void report(ImClientConnectStatusCallback listener) {
        // Any status other than CONNECTED or FAILED is reported as connecting.
        if (status == ImClient.CONNECTED) {
            listener.onConnected(true);
        } else if (status == ImClient.FAILED) {
            listener.onConnectFailed();
        } else {
            listener.onConnecting();
        }
    }

    @Override
    public void onConnectStatus(int newStatus) {
        // Stored before the listeners run, so a listener added during this loop also gets the new
        // state.
        status = newStatus;
        for (ImClientConnectStatusCallback listener : connectListeners) {
            report(listener);
        }
        // MessageStore hears of the connection only after the listeners. A reload fires only when
        // FAILED came before this CONNECTED, and the flag is cleared either way.
        if (newStatus == ImClient.CONNECTED) {
            MessageStore.getInstance().onConnected();
            // Messages may have come and gone while the connection was down.
            if (lost) {
                ChatEvents.getInstance().fireReload();
            }
            lost = false;
        } else if (newStatus == ImClient.FAILED) {
            lost = true;
        }
    }

    @Override
    public void onMessage(MsgBean message) {
        MessageStore.getInstance().onReceived(message);
    }

    @Override
    public void onReadReceipt(String fp, String targetId, int sendStatus, long readCount, long totalCount) {
        MessageStore.getInstance().onReadReceipt(fp, targetId, sendStatus, readCount, totalCount);
    }

    @Override
    public void onOnlineStatus(String uid, boolean online, String deviceType) {
        OnlineStatusManager.getInstance().update(uid, online, deviceType);
    }

    @Override
    public void onUsersRemoved(String chatId, String[] uids) {
        MessageStore.getInstance().onUsersRemoved(chatId, uids);
    }
}
