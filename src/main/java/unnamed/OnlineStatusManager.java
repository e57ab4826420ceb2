/*
 * Keeps an in-memory map from uid to online flag and forwards every update to all registered
 * listeners. update and clear are package-private, so only code in this package changes the map.
 */
package unnamed;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Who is online, as the IM server tells it; every listener hears of every user.
 */
public class OnlineStatusManager {
    private static final OnlineStatusManager INSTANCE = new OnlineStatusManager();

    private final Map<String, Boolean> online = new ConcurrentHashMap<>();
    private final List<FriendStatusListener> listeners = new CopyOnWriteArrayList<>();

    public static OnlineStatusManager getInstance() {
        return INSTANCE;
    }

    public boolean isOnline(String uid) {
        // Unknown and null uids count as offline.
        return uid != null && Boolean.TRUE.equals(online.get(uid));
    }

    public void addListener(FriendStatusListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FriendStatusListener listener) {
        listeners.remove(listener);
    }

    /**
     * The flag is stored before listeners are told, so a listener calling isOnline already sees
     * the new value. Listeners hear every update, even one that repeats the current flag.
     */
    void update(String uid, boolean isOnline, String deviceType) {
        online.put(uid, isOnline);
        for (FriendStatusListener listener : listeners) {
            listener.onStatusChanged(isOnline, uid, deviceType);
        }
    }

    /**
     * Drops every entry without notifying listeners, after which isOnline is false for everyone.
     */
    void clear() {
        online.clear();
    }
}
