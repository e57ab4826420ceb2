/*
 * Process-wide singleton that holds the picked senders between two screens. It keeps the uids as a
 * set and the user details as a list, each set and read on its own.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Hands the senders picked in ChatHisSelectUserActivity to the history search. */
public class SelectedUserManager {
    private static final SelectedUserManager INSTANCE = new SelectedUserManager();
    /**
     * The setters replace this set rather than change it. The getter returns the live set, so a
     * caller that changes it changes the stored selection.
     */
    private Set<String> selectedUids = new HashSet<>();
    /**
     * Null until setSelectedUsers or clearSelection runs. setSelectedUsers stores the caller's own
     * list without copying it.
     */
    private List<SelectedUser> selectedUsers;

    public static SelectedUserManager getInstance() {
        return INSTANCE;
    }

    public void setSelectedUids(Set<String> uids) {
        // Copies the given set, so later changes made by the caller do not reach the stored
        // selection. A null set throws.
        selectedUids = new HashSet<>(uids);
    }

    public Set<String> getSelectedUids() {
        return selectedUids;
    }

    public void setSelectedUsers(List<SelectedUser> users) {
        selectedUsers = users;
    }

    public List<SelectedUser> getSelectedUsers() {
        return selectedUsers;
    }

    /**
     * Assigns fresh empty collections instead of clearing the old ones, so collections handed out
     * earlier keep their contents.
     */
    public void clearSelection() {
        selectedUids = new HashSet<>();
        selectedUsers = new ArrayList<>();
    }

    public static class SelectedUser {
        private final String uid;
        private final String nickname;
        private final String avatar;

        public SelectedUser(String uid, String nickname, String avatar) {
            this.uid = uid;
            this.nickname = nickname;
            this.avatar = avatar;
        }

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
