/*
 * Success carries no data; a failure brings an error code and a message, which CallManager
 * forwards unchanged.
 */
package unnamed;

/**
 * The result of an operation on the server (group notices, admins, scheduled delete ...);
 * delivered on the main thread.
 */
public interface ActionCallback {
    void onSuccess();

    void onFail(int code, String msg);
}
