/*
 * Holds one row of the conversation list: the owner and the peer, the peer's display name and
 * avatar, counts and flags, and the last message. Identity is the owner and peer pair alone, so
 * entities can sit in sets or maps and be updated through the setters without their hash changing.
 */
package com.valbevel.imsdk.db.greendao;

import java.util.Objects;

/**
 * One conversation of the signed-in user with a peer (a user or a group) in the conversation list.
 */
public class ConversationEntity {
    private String myId;
    private String peerUid;
    private String userName;
    private String avatar;
    private int dialogType;
    private long dialogTime;
    private int unReadCount;
    private long pinnedTime;
    private int dnd;
    private String lastMsgId;
    private String lastMessage;
    private long localSendTime;

    /**
     * An empty entity with every field at its default.
     */
    public ConversationEntity() {
    }

    /** A new conversation of myId with a peer (dialogType 0 single, 1 group). */
    public ConversationEntity(String myId, String peerUid, int dialogType) {
        this.myId = myId;
        this.peerUid = peerUid;
        // Every other field starts at zero or null until it is set.
        this.dialogType = dialogType;
    }

    public String getMyId() {
        return myId;
    }

    public String getPeerUid() {
        return peerUid;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getDialogType() {
        return dialogType;
    }

    public long getDialogTime() {
        return dialogTime;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public long getPinnedTime() {
        return pinnedTime;
    }

    public int getDnd() {
        return dnd;
    }

    public String getLastMsgId() {
        return lastMsgId;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    /** The chat's last message: its server id, its text and its time. */
    public void setLastMsg(String lastMsgId, String lastMessage, long dialogTime) {
        this.lastMsgId = lastMsgId;
        this.lastMessage = lastMessage;
        // This is the only place dialogTime changes, so the conversation's time always moves
        // together with its last message.
        this.dialogTime = dialogTime;
    }

    /** When the user last sent here (the group send-rate limit counts from it). */
    public void setLocalSendTime(long localSendTime) {
        this.localSendTime = localSendTime;
    }

    /** A conversation is one user's chat with one peer. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ConversationEntity)) {
            return false;
        }
        ConversationEntity that = (ConversationEntity) o;
        // dialogType isn't compared, so a single chat and a group chat with the same peer id count
        // as the same conversation.
        return Objects.equals(myId, that.myId) && Objects.equals(peerUid, that.peerUid);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal entities hash alike. Neither field
        // has a setter, so the hash can't change after construction.
        return Objects.hash(myId, peerUid);
    }
}
