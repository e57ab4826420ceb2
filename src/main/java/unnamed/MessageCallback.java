/*
 * Success carries no data; failure carries a code and a message.
 */
package unnamed;

/**
 * The result of a message-level request (a read receipt); delivered on the main thread.
 */
public interface MessageCallback {
    void onSuccess();

    void onFail(int code, String msg);
}
