/*
 * Keeps one friend map and one group map per owner uid in a process-wide singleton. setContacts
 * builds both maps fresh and swaps each one in whole, so a reader never sees a half-filled map,
 * and the getters read without locking. Because these are ConcurrentHashMaps, which reject null
 * keys, owner uids and entity ids must be non-null.
 */
package com.valbevel.imsdk.contact.db;

import com.valbevel.imsdk.contact.model.ContactEntity;
import com.valbevel.imsdk.db.greendao.GroupEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The signed-in user's contacts (friends and groups) as last fetched from the server, kept in
 * memory per owner.
 */
public class ContactDaoManager {
    private static final ContactDaoManager INSTANCE = new ContactDaoManager();

    private final Map<String, Map<String, ContactEntity>> friends = new ConcurrentHashMap<>();
    private final Map<String, Map<String, GroupEntity>> groups = new ConcurrentHashMap<>();

    public static ContactDaoManager getInstance() {
        return INSTANCE;
    }

    /** The owner's contacts, replacing what was kept. */
    public void setContacts(String ownerUid, List<ContactEntity> friendList, List<GroupEntity> groupList) {
        Map<String, ContactEntity> friendMap = new ConcurrentHashMap<>();
        for (ContactEntity friend : friendList) {
            // If two friends share a uid, the later entry wins.
            friendMap.put(friend.getUserUid(), friend);
        }
        Map<String, GroupEntity> groupMap = new ConcurrentHashMap<>();
        for (GroupEntity group : groupList) {
            groupMap.put(group.getGroupId(), group);
        }
        // The two puts are separate, so a reader between them can see new friends alongside old
        // groups.
        friends.put(ownerUid, friendMap);
        groups.put(ownerUid, groupMap);
    }

    /** The owner's friend, or null. */
    public ContactEntity getFriend(String ownerUid, String friendUid) {
        Map<String, ContactEntity> map = friends.get(ownerUid);
        // friendUid is checked first because looking up null in a ConcurrentHashMap throws.
        return map == null || friendUid == null ? null : map.get(friendUid);
    }

    /** A group of the owner, or null. */
    public GroupEntity getGroup(String userUid, String groupId) {
        Map<String, GroupEntity> map = groups.get(userUid);
        return map == null || groupId == null ? null : map.get(groupId);
    }

    /** The owner's friends (none before they were fetched). */
    public Collection<ContactEntity> getFriends(String ownerUid) {
        // Returns the values view of the stored map, not a copy. A later setContacts replaces the
        // map instead of changing this view.
        return friends.getOrDefault(ownerUid, Collections.emptyMap()).values();
    }
}
