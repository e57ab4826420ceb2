/*
 * Builds the upload of one chat's translation settings in a single setter chain, each setter
 * returning this. The fields come in two matching halves, one for sending and one for receiving.
 * Each half has a channel and a target language, each with a code and a display name, plus an int
 * switch. getApi gives the endpoint path; strings left unset stay null and ints stay 0.
 */
package com.valbevel.base.http.api;

import com.valbevel.base.http.IRequestApi;

/**
 * Stores the user's translation settings of a chat (dialogId): what the user sends (channel,
 * targetLang, translateSwitch 1/0) and what the user receives (the receive* fields); the answer is
 * the settings' id on the server.
 */
public final class UploadTranslateConfigApi implements IRequestApi {
    /**
     * The settings' id on the server; null unless set.
     */
    private String id;
    private String userUid;
    private String dialogId;
    private int level;
    private String channel;
    private String channelName;
    private String targetLang;
    private String targetLangName;
    /**
     * An int, not a boolean: callers holding TranslateEntity.isOpenTranslate must map true to 1
     * and false to 0. Left unset it is 0, which reads as off.
     */
    private int translateSwitch;
    /**
     * Mirrors channel through translateSwitch for the receiving side; keep the two halves aligned
     * when adding a field.
     */
    private String receiveChannel;
    private String receiveChannelName;
    private String receiveTargetLang;
    private String receiveTargetLangName;
    /**
     * Like translateSwitch, an unset value is 0.
     */
    private int receiveTranslateSwitch;

    @Override
    public String getApi() {
        return "translate/config/upload";
    }

    public UploadTranslateConfigApi setId(String id) {
        this.id = id;
        return this;
    }

    public UploadTranslateConfigApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public UploadTranslateConfigApi setDialogId(String dialogId) {
        this.dialogId = dialogId;
        return this;
    }

    public UploadTranslateConfigApi setLevel(int level) {
        this.level = level;
        return this;
    }

    public UploadTranslateConfigApi setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public UploadTranslateConfigApi setChannelName(String channelName) {
        this.channelName = channelName;
        return this;
    }

    public UploadTranslateConfigApi setTargetLang(String targetLang) {
        this.targetLang = targetLang;
        return this;
    }

    public UploadTranslateConfigApi setTargetLangName(String targetLangName) {
        this.targetLangName = targetLangName;
        return this;
    }

    public UploadTranslateConfigApi setTranslateSwitch(int translateSwitch) {
        this.translateSwitch = translateSwitch;
        return this;
    }

    public UploadTranslateConfigApi setReceiveChannel(String receiveChannel) {
        this.receiveChannel = receiveChannel;
        return this;
    }

    public UploadTranslateConfigApi setReceiveChannelName(String receiveChannelName) {
        this.receiveChannelName = receiveChannelName;
        return this;
    }

    public UploadTranslateConfigApi setReceiveTargetLang(String receiveTargetLang) {
        this.receiveTargetLang = receiveTargetLang;
        return this;
    }

    public UploadTranslateConfigApi setReceiveTargetLangName(String receiveTargetLangName) {
        this.receiveTargetLangName = receiveTargetLangName;
        return this;
    }

    public UploadTranslateConfigApi setReceiveTranslateSwitch(int receiveTranslateSwitch) {
        this.receiveTranslateSwitch = receiveTranslateSwitch;
        return this;
    }
}
