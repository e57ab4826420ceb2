/*
 * Reads the signed-in uid from UserSettings on every call and keeps no copy.
 */
package unnamed;

/**
 * The signed-in user.
 */
public class CurrentUser {
    public static String getUid() {
        return UserSettings.getInstance().getUid();
    }
}
