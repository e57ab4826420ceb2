/*
 * Callback contract for a chat's scheduled-delete query, with one method for the result and one
 * for the failure.
 */
package unnamed;

/**
 * A chat's scheduled delete: since when and how long messages live, in ms; -1, -1 = off.
 * Delivered on the main thread.
 */
public interface ScheduleDeleteQueryCallback {
    void onResult(long deleteStartTime, long duration);

    void onFail(int code, String msg);
}
