/*
 * Receives a group's member list, or a failure code and message, on the main thread.
 */
package unnamed;

import com.valbevel.imsdk.netty.model.GroupMember;

import java.util.List;

/**
 * A group's members. Delivered on the main thread.
 */
public interface GroupMembersCallback {
    void onMembers(List<GroupMember> members);

    void onFail(int code, String msg);
}
