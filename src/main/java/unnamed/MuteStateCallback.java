/*
 * Callback contract for a mute-state query, with one method for the result and one for the
 * failure.
 */
package unnamed;

/**
 * Whether the group is muted for members, and whether the user is muted, from when to when
 * (end -1 = for good). Delivered on the main thread.
 */
public interface MuteStateCallback {
    void onMuteState(boolean forbidAll, boolean forbidMe, long startTime, long endTime);

    void onFail(int code, String msg);
}
