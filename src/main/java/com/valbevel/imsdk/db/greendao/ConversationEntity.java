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
        return Objects.equals(myId, that.myId) && Objects.equals(peerUid, that.peerUid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(myId, peerUid);
    }
}
