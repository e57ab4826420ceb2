/*
 * Receives a usable group's info, or a possibly null group with a negative errno saying why it
 * cannot be used, or a request failure with its code.
 */
package unnamed;

import com.valbevel.imsdk.db.greendao.GroupEntity;

/**
 * A group's info; or, when the user cannot use it, what is known of it (may be null) and why:
 * -4 not in the group, -3 banned, -2 deleted, -1 refused by the server (41002). Delivered on the main thread.
 */
public interface GroupInfoCallback {
    void onGroupInfo(GroupEntity groupEntity);

    void onGroupUnavailable(GroupEntity groupEntity, int errno);

    void onFail(int code, String msg);
}
