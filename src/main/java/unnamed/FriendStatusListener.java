/*
 * Told each time a user's online state changes, along with the reported device kind.
 */
package unnamed;

/**
 * A user went online or offline (on which kind of device).
 */
public interface FriendStatusListener {
    void onStatusChanged(boolean online, String uid, String deviceType);
}
