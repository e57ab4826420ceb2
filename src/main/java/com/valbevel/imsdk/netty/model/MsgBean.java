/*
 * Each typed obtain factory builds an outgoing bean through the private obtain, which fills the
 * sender, fp, status 1 and time and turns a content object into JSON. The typed factories then add
 * local file paths. Reading goes the other way. The text and game sticker getters parse content
 * once and cache the result until setContent replaces it. The other content getters check
 * messageType, parse on every call and answer null for any other type. ImClient sends the bean as
 * Gson JSON and sets sMsgId, time and sendStatus when the acknowledgement comes.
 */
package com.valbevel.imsdk.netty.model;

import android.util.Base64;

import com.google.gson.Gson;
import com.valbevel.imsdk.netty.model.call.BizCallEvent;

import java.io.File;
import java.util.Objects;
import java.util.UUID;

import unnamed.CurrentUser;
import unnamed.ServerTime;

/**
 * One chat message. Its fp is made by the sender and names it everywhere (two beans with one fp
 * are the same message); the server gives it an sMsgId and its time. The typed content travels
 * as text in {@code content} (JSON, or Base64 protobuf for game stickers) and is read on demand.
 * fromUid is the chat it came from (the sender in a single chat, the group in a group chat),
 * fromRealUid the sender; targetId is the chat it belongs to on this side.
 * Fields marked transient stay on this device.
 */
public class MsgBean {
    /** A read report: content is a JSON array of "sMsgId_fromRealUid_fp" keys. */
    public static final int TYPE_READ_REPORT = 11;
    /**
     * Shared by the factories that encode content and the getters that decode it.
     */
    private static final Gson GSON = new Gson();

    private String fp;
    /**
     * "" from obtain, not null, until the acknowledgement. Gson omits null fields, so "" keeps the
     * key in the sent JSON.
     */
    private String sMsgId;
    private String fromUid;
    private String fromRealUid;
    private String fromNickName;
    private String fromRealName;
    private String fromAvatar;
    private int fromDisableStatus;
    /**
     * For an outgoing message, obtain puts the chat id here. A read report in a single chat gets
     * "".
     */
    private String targetId;
    /** 0 single chat, 1 group. */
    private int chatType;
    /**
     * Values used in this class: 0 and 10 text, 1 image, 2 video, 4 voice, 5 file, 8 withdraw, 11
     * read report, 12 stickers, 14 red pack, 20 call event, 21 game sticker, 100 system.
     */
    private int messageType;
    /**
     * Set only by the constructor; obtain passes 0.
     */
    private int displayType;
    private int message_mode;
    private String content;
    /**
     * ServerTime.now() at creation, then the server's time from the acknowledgement.
     */
    private long localSendTime;
    private long expireTime;
    /**
     * 1 from obtain while waiting, 2 on acknowledgement, and -1 when refused or timed out;
     * ImClient sets the last two.
     */
    private int sendStatus;
    private int isRead;
    private int msgStatus;
    private String quoteID;
    private String noticeID;
    private String roleName;
    private String roleNameEn;
    private String headWearUrl;
    private int groupMemberRole;
    private int backMsgType;
    private long activityScore;
    private long dailyScore;
    private String filePath;
    private String fileName;
    private String thumbPath;
    private String fileThumbName;
    /**
     * Kept as int, with sendTotalCount. Their setters take long and cast, so 7L is stored as 7.
     */
    private int sendReadCount;
    private int sendTotalCount;
    /**
     * Transient, so Gson leaves these out of what ImClient sends, and a bean read from JSON has
     * them at null, 0 or false.
     */
    private transient String localFilePath;
    private transient String localFileThumbPath;
    private transient int uploadFileStatus;
    private transient boolean upload;
    private transient int translateStatus;
    private transient boolean play;
    private transient long progress;
    /**
     * Public, and false in any bean Gson builds; only obtain sets it true.
     */
    public transient boolean isMeSend;
    /**
     * Parsed-content caches, cleared by both setContent methods.
     */
    private transient TextMsgContent textMsgContent;
    private transient GameStickersMsgContent gameStickersMsgContent;

    public MsgBean(int displayType) {
        this.displayType = displayType;
    }

    /** A new fp. */
    public static String getFpMsgId() {
        // A random UUID without its four dashes: 32 hexadecimal characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A new message of the signed-in user to a chat (chatType 1 = group), waiting to be sent. */
    private static MsgBean obtain(String chatId, int chatType, int messageType, Object content) {
        MsgBean bean = new MsgBean(0);
        bean.fp = getFpMsgId();
        bean.sMsgId = "";
        bean.targetId = chatId;
        bean.chatType = chatType;
        bean.messageType = messageType;
        bean.fromRealUid = CurrentUser.getUid();
        // For an outgoing message, fromUid equals the sender. In received ones, fromUid names the
        // chat instead.
        bean.fromUid = bean.fromRealUid;
        bean.isMeSend = true;
        bean.sendStatus = 1;
        bean.localSendTime = ServerTime.now();
        // Checked because Gson would turn null into the text "null".
        bean.content = content == null ? null : GSON.toJson(content);
        return bean;
    }

    public static MsgBean obtainTextMsg(String chatId, int chatType, TextMsgContent content) {
        MsgBean bean = obtain(chatId, chatType, 0, content);
        // Keeps the given object, so getTextMsgContent need not parse content.
        bean.textMsgContent = content;
        return bean;
    }

    public static MsgBean obtainImageMsg(String chatId, int chatType, ImageMsgContent content) {
        MsgBean bean = obtain(chatId, chatType, 1, content);
        // Image, video and file messages point filePath at the local file too; voice messages set
        // only localFilePath.
        bean.localFilePath = content.path;
        // Until the upload puts the file's URL here, a tap on the row finds the local file.
        bean.filePath = content.path;
        bean.localFileThumbPath = content.thumbPath;
        bean.fileName = new File(content.path).getName();
        return bean;
    }

    public static MsgBean obtainVideoMsg(String chatId, int chatType, VideoMsgContent content) {
        MsgBean bean = obtain(chatId, chatType, 2, content);
        bean.localFilePath = content.path;
        bean.filePath = content.path;
        bean.localFileThumbPath = content.thumbPath;
        bean.fileName = new File(content.path).getName();
        return bean;
    }

    public static MsgBean obtainVoiceMsg(String chatId, int chatType, VoiceMsgContent content) {
        MsgBean bean = obtain(chatId, chatType, 4, content);
        bean.localFilePath = content.path;
        bean.fileName = new File(content.path).getName();
        return bean;
    }

    public static MsgBean obtainFileMsg(String chatId, int chatType, FileMsgContent content) {
        MsgBean bean = obtain(chatId, chatType, 5, content);
        bean.localFilePath = content.path;
        bean.filePath = content.path;
        bean.fileName = new File(content.path).getName();
        return bean;
    }

    public static MsgBean obtainStickersMessage(String chatId, int chatType, StickersMsgContent content) {
        return obtain(chatId, chatType, 12, content);
    }

    public static MsgBean obtainGameStickersMessage(String chatId, int chatType, GameStickersMsgContent content) {
        // Passing null leaves content unset until the Base64 protobuf below fills it.
        MsgBean bean = obtain(chatId, chatType, 21, null);
        bean.setContent(content.getGameStickersMessage().toByteArray());
        return bean;
    }

    /** A read report for the given keys; groupId is "" in a single chat. */
    public static MsgBean obtainUnReadMessages(String groupId, boolean isGroup, String jsonKeys) {
        MsgBean bean = obtain(groupId, isGroup ? 1 : 0, TYPE_READ_REPORT, null);
        // Set directly, not through Gson, which would wrap the ready JSON array in a quoted
        // string.
        bean.content = jsonKeys;
        return bean;
    }

    public String getFp() {
        return fp;
    }

    public void setFp(String fp) {
        this.fp = fp;
    }

    public String getsMsgId() {
        return sMsgId;
    }

    public void setsMsgId(String sMsgId) {
        this.sMsgId = sMsgId;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public String getFromRealUid() {
        return fromRealUid;
    }

    public void setFromRealUid(String fromRealUid) {
        this.fromRealUid = fromRealUid;
    }

    public String getFromNickName() {
        return fromNickName;
    }

    public void setFromNickName(String fromNickName) {
        this.fromNickName = fromNickName;
    }

    public String getFromRealName() {
        return fromRealName;
    }

    public void setFromRealName(String fromRealName) {
        this.fromRealName = fromRealName;
    }

    public String getFromAvatar() {
        return fromAvatar;
    }

    public void setFromAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }

    public void setFromDisableStatus(int fromDisableStatus) {
        this.fromDisableStatus = fromDisableStatus;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getChatType() {
        return chatType;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setMessage_mode(int message_mode) {
        this.message_mode = message_mode;
    }

    public String getContent() {
        return content;
    }

    /** New content; the typed contents are read from it again. */
    public void setContent(String content) {
        this.content = content;
        textMsgContent = null;
        gameStickersMsgContent = null;
    }

    /** Binary content (a game sticker's protobuf), kept as Base64 text. */
    public void setContent(byte[] bytes) {
        // NO_WRAP keeps the text on one line, and getmGameStickersMsgContent decodes it with the
        // same flag.
        setContent(Base64.encodeToString(bytes, Base64.NO_WRAP));
    }

    public long getLocalSendTime() {
        return localSendTime;
    }

    public void setLocalSendTime(long localSendTime) {
        this.localSendTime = localSendTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public String getQuoteID() {
        return quoteID;
    }

    public void setQuoteID(String quoteID) {
        this.quoteID = quoteID;
    }

    public String getNoticeID() {
        return noticeID;
    }

    public void setNoticeID(String noticeID) {
        this.noticeID = noticeID;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleNameEn(String roleNameEn) {
        this.roleNameEn = roleNameEn;
    }

    public void setHeadWearUrl(String headWearUrl) {
        this.headWearUrl = headWearUrl;
    }

    public int getGroupMemberRole() {
        return groupMemberRole;
    }

    public void setGroupMemberRole(int groupMemberRole) {
        this.groupMemberRole = groupMemberRole;
    }

    public int getBackMsgType() {
        return backMsgType;
    }

    public void setActivityScore(long activityScore) {
        this.activityScore = activityScore;
    }

    public void setDailyScore(long dailyScore) {
        this.dailyScore = dailyScore;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setFileThumbName(String fileThumbName) {
        this.fileThumbName = fileThumbName;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getLocalFileThumbPath() {
        return localFileThumbPath;
    }

    public void setLocalFileThumbPath(String localFileThumbPath) {
        this.localFileThumbPath = localFileThumbPath;
    }

    public int getUploadFileStatus() {
        return uploadFileStatus;
    }

    public void setUploadFileStatus(int uploadFileStatus) {
        this.uploadFileStatus = uploadFileStatus;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    public int getSendReadCount() {
        return sendReadCount;
    }

    public void setSendReadCount(long sendReadCount) {
        this.sendReadCount = (int) sendReadCount;
    }

    public int getSendTotalCount() {
        return sendTotalCount;
    }

    public void setSendTotalCount(long sendTotalCount) {
        this.sendTotalCount = (int) sendTotalCount;
    }

    public int getTranslateStatus() {
        return translateStatus;
    }

    public void setTranslateStatus(int translateStatus) {
        this.translateStatus = translateStatus;
    }

    /** Whether a received text's translation shows: the translator and hideTranslation set it as the translate status. */
    public int getRealShowTranslateStatus() {
        return translateStatus;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    /** The playback (or upload) progress in percent. */
    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public boolean isMeSend() {
        return isMeSend;
    }

    public void setMeSend(boolean meSend) {
        isMeSend = meSend;
    }

    /** The text content of a text message (types 0 and 10), else null. */
    public TextMsgContent getTextMsgContent() {
        // Any other type gives null. A successful parse is reused until setContent.
        if (textMsgContent == null && (messageType == 0 || messageType == 10)) {
            textMsgContent = TextMsgContent.from(content);
        }
        return textMsgContent;
    }

    public void setTextMsgContent(TextMsgContent textMsgContent) {
        this.textMsgContent = textMsgContent;
    }

    public GameStickersMsgContent getmGameStickersMsgContent() {
        // A null content, or bytes that are not a sticker, gives null, and the parse is tried
        // again on the next call.
        if (gameStickersMsgContent == null && messageType == 21 && content != null) {
            gameStickersMsgContent = GameStickersMsgContent.from(Base64.decode(content, Base64.NO_WRAP));
        }
        return gameStickersMsgContent;
    }

    public void setmGameStickersMsgContent(GameStickersMsgContent content) {
        gameStickersMsgContent = content;
    }

    public StickersMsgContent getStickersMsgContent() {
        // Returns a new object on each call, so changes made to it are not kept in the bean.
        return messageType == 12 ? GSON.fromJson(content, StickersMsgContent.class) : null;
    }

    public RedPackMsgContent getRedPackMsgContent() {
        return messageType == 14 ? GSON.fromJson(content, RedPackMsgContent.class) : null;
    }

    public SystemMsgContent getSystemMsgContent() {
        return messageType == 100 ? GSON.fromJson(content, SystemMsgContent.class) : null;
    }

    public BizCallEvent getBizCallEvent() {
        return messageType == 20 ? GSON.fromJson(content, BizCallEvent.class) : null;
    }

    public BackMsgContent getBackMsgContent() {
        return messageType == 8 ? GSON.fromJson(content, BackMsgContent.class) : null;
    }

    @Override
    public boolean equals(Object o) {
        // fp alone decides. A bean and its acknowledged copy are equal, and so are two beans whose
        // fp is null; hashCode follows the same rule.
        return o instanceof MsgBean && Objects.equals(fp, ((MsgBean) o).fp);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(fp);
    }

    @Override
    public String toString() {
        // Leaves content and the sender's names out, giving a short line for logs.
        return "MsgBean{fp=" + fp + ", sMsgId=" + sMsgId + ", type=" + messageType + "/" + displayType
                + ", from=" + fromRealUid + ", target=" + targetId + ", status=" + sendStatus + "}";
    }

    /** The content of a withdraw message (type 8): the withdrawn message and whether a tip shows. */
    public static class BackMsgContent {
        /**
         * The server id of the withdrawn message, to match against that message's getsMsgId.
         */
        private String sMsgId;
        private boolean show;

        public String getsMsgId() {
            return sMsgId;
        }

        public boolean isShow() {
            return show;
        }
    }

    /** Just the text of a text content. */
    public static class TxtContent {
        /**
         * Gson uses "mContent" as the JSON key by default.
         */
        private String mContent;

        public String getmContent() {
            return mContent;
        }
    }
}
