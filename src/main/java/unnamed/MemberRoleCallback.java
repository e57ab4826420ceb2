/*
 * Success carries no data; failure carries a code and a message.
 */
package unnamed;

/**
 * The result of changing members' role (mute); delivered on the main thread.
 */
public interface MemberRoleCallback {
    void onSuccess();

    void onFail(int code, String msg);
}
