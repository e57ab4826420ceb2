/*
 * Holds a copy of a message's fields for the conversation list, read only through getters. There
 * are no setters and no constructor beyond the default, so every value can only arrive through
 * reflection and otherwise stays at its default (null, 0 or false). Unlike MsgBean, which marks
 * the local paths, upload state and translate status transient, this class keeps them as ordinary
 * fields.
 */
package com.valbevel.imsdk.db.greendao;

/**
 * The last message of a conversation as the conversation list keeps it (same fields as the
 * message's JSON), so that a chat can show it before its history is loaded.
 */
public class ConversationLastMsgEntity {
    /**
     * The server's id of the message. MsgBean starts it as "" and ImClient sets it when the
     * acknowledgement comes.
     */
    private String sMsgId;
    /**
     * The sender-made id that names the message; MsgBean compares beans by it alone.
     */
    private String fp;
    private int displayType;
    private boolean isMeSend;
    /**
     * At creation this is the sending device's ServerTime.now(); it is replaced by the server's
     * time from the acknowledgement.
     */
    private long localSendTime;
    /**
     * 1 while waiting for the acknowledgement, 2 once acknowledged, and -1 when refused or timed
     * out, as MsgBean and ImClient set it.
     */
    private int sendStatus;
    private String roleName;
    private String roleNameEn;
    private String headWearUrl;
    private String content;
    private int messageType;
    private int message_mode;
    private int uploadFileStatus;
    private boolean upload;
    private String filePath;
    private String localFilePath;
    private String fileName;
    private String thumbPath;
    private String localFileThumbPath;
    private String fileThumbName;
    private int isRead;
    private int msgStatus;
    private String fromNickName;
    private int fromDisableStatus;
    private String fromRealName;
    private String fromAvatar;
    private String fromUid;
    private long expireTime;
    private String quoteID;
    private String noticeID;
    private String fromRealUid;
    /**
     * With sendTotalCount, these are the counts that a read receipt brings through ImClient's
     * onReadReceipt as readCount and totalCount.
     */
    private long sendReadCount;
    private long sendTotalCount;
    private int translateStatus;

    public String getsMsgId() {
        return sMsgId;
    }

    public String getFp() {
        return fp;
    }

    public int getDisplayType() {
        return displayType;
    }

    public boolean getIsMeSend() {
        return isMeSend;
    }

    public long getLocalSendTime() {
        return localSendTime;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleNameEn() {
        return roleNameEn;
    }

    public String getHeadWearUrl() {
        return headWearUrl;
    }

    public String getContent() {
        return content;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getMessage_mode() {
        return message_mode;
    }

    public int getUploadFileStatus() {
        return uploadFileStatus;
    }

    public boolean isUpload() {
        return upload;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getLocalFileThumbPath() {
        return localFileThumbPath;
    }

    public String getFileThumbName() {
        return fileThumbName;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public String getFromNickName() {
        return fromNickName;
    }

    public int getFromDisableStatus() {
        return fromDisableStatus;
    }

    public String getFromRealName() {
        return fromRealName;
    }

    public String getFromAvatar() {
        return fromAvatar;
    }

    public String getFromUid() {
        return fromUid;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getQuoteID() {
        return quoteID;
    }

    public String getNoticeID() {
        return noticeID;
    }

    public String getFromRealUid() {
        return fromRealUid;
    }

    public long getSendReadCount() {
        return sendReadCount;
    }

    public long getSendTotalCount() {
        return sendTotalCount;
    }

    public int getTranslateStatus() {
        return translateStatus;
    }
}
