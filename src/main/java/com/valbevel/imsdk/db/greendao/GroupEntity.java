/*
 * Keeps a group as it was built, with setters only for what can change locally: name, avatar, the
 * call, private chat and inform switches, the send time and the member list. Gson and Java
 * serialization both skip transient fields, so localSendTime and groupMemberList are filled only
 * by their setters and start at 0 and null.
 */
package com.valbevel.imsdk.db.greendao;

import com.valbevel.imsdk.netty.model.GroupMember;

import java.util.List;

/**
 * A group as the signed-in user sees it: its name and avatar, the user's role in it (0 member,
 * 1 admin, 2 owner), its switches, and the latest notice the user has not closed.
 */
public class GroupEntity {
    private String groupId;
    private String groupName;
    private String groupAvatar;
    private int memberCount;
    private int userGroupRole;
    private long canMsgTime;
    private boolean activeEnabled;
    private boolean groupInformStatus;
    private boolean netCall;
    private boolean privateChat;
    private boolean messageInform;
    /**
     * The notice is changed in place through GroupNoticeDTO.setReadStatus, so every holder of this
     * GroupEntity sees the new read state.
     */
    private GroupNoticeDTO groupNotice;
    private transient long localSendTime;
    private transient List<GroupMember> groupMemberList;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupAvatar() {
        return groupAvatar;
    }

    public void setGroupAvatar(String groupAvatar) {
        this.groupAvatar = groupAvatar;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getUserGroupRole() {
        return userGroupRole;
    }

    public long getCanMsgTime() {
        return canMsgTime;
    }

    public boolean isActiveEnabled() {
        return activeEnabled;
    }

    /**
     * Reads the same field as isActiveEnabled, so both names always give one value.
     */
    public boolean getIsActiveEnabled() {
        return activeEnabled;
    }

    public boolean isGroupInformStatus() {
        return groupInformStatus;
    }

    public void setIsGroupInformStatus(boolean groupInformStatus) {
        this.groupInformStatus = groupInformStatus;
    }

    public boolean isNetCall() {
        return netCall;
    }

    public void setNetCall(boolean netCall) {
        this.netCall = netCall;
    }

    public boolean isPrivateChat() {
        return privateChat;
    }

    public void setPrivateChat(boolean privateChat) {
        this.privateChat = privateChat;
    }

    public void setMessageInform(boolean messageInform) {
        this.messageInform = messageInform;
    }

    public GroupNoticeDTO getGroupNotice() {
        return groupNotice;
    }

    public void setLocalSendTime(long localSendTime) {
        this.localSendTime = localSendTime;
    }

    public void setGroupMemberList(List<GroupMember> groupMemberList) {
        this.groupMemberList = groupMemberList;
    }

    /** A group notice: who wrote it and when, its text, whether pinned (1) and read (1). */
    public static class GroupNoticeDTO {
        /**
         * Every field but readStatus has only a getter, so those keep the values the notice was
         * built with. readStatus can only be written here, not read back.
         */
        private String noticeId;
        private String content;
        private long createTime;
        private String noticeCreateNickName;
        private String userHeader;
        private int topStatus;
        private int readStatus;

        public String getNoticeId() {
            return noticeId;
        }

        public String getContent() {
            return content;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getNoticeCreateNickName() {
            return noticeCreateNickName;
        }

        public String getUserHeader() {
            return userHeader;
        }

        public int getTopStatus() {
            return topStatus;
        }

        public void setReadStatus(int readStatus) {
            this.readStatus = readStatus;
        }
    }
}
