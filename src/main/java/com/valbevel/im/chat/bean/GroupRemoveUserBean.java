/*
 * Parsed from the system message's content; only each removed member's uid is read, through
 * getOperatedUsers, which returns the list as parsed.
 */
package com.valbevel.im.chat.bean;

import java.util.List;

/** The content of the system message (2044) telling which members were removed from a group. */
public class GroupRemoveUserBean {
    private List<OperatedUsersDTO> operatedUsers;

    public List<OperatedUsersDTO> getOperatedUsers() {
        return operatedUsers;
    }

    public static class OperatedUsersDTO {
        private String uid;

        public String getUid() {
            return uid;
        }
    }
}
