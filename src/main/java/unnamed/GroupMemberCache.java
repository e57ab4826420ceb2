/*
 * Keeps each group's members in memory, keyed first by chatId and then by member uid. The maps are
 * concurrent, so readers and writers on different threads need no locks.
 */
package unnamed;

import com.valbevel.imsdk.netty.model.GroupMember;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The members of each group as last fetched (or seen on its messages), by uid.
 */
public class GroupMemberCache {
    private static final GroupMemberCache INSTANCE = new GroupMemberCache();

    private final Map<String, Map<String, GroupMember>> members = new ConcurrentHashMap<>();

    public static GroupMemberCache getInstance() {
        return INSTANCE;
    }

    /** The member, or null. */
    public GroupMember getMember(String chatId, String uid) {
        Map<String, GroupMember> group = members.get(chatId);
        // An unknown group or a null uid returns null before the lookup, since ConcurrentHashMap
        // rejects null keys.
        return group == null || uid == null ? null : group.get(uid);
    }

    void put(String chatId, GroupMember member) {
        // Creates the group's inner map on first use; a member with the same uid replaces the
        // earlier one.
        members.computeIfAbsent(chatId, id -> new ConcurrentHashMap<>()).put(member.getUserUid(), member);
    }

    /** The group's members, replacing those kept. */
    void setMembers(String chatId, List<GroupMember> list) {
        // The new map is built aside and swapped in with one put, so readers see either the old
        // member set or the complete new one. If the list repeats a uid, the last entry wins.
        Map<String, GroupMember> group = new ConcurrentHashMap<>();
        for (GroupMember member : list) {
            group.put(member.getUserUid(), member);
        }
        members.put(chatId, group);
    }

    void clear() {
        members.clear();
    }
}
