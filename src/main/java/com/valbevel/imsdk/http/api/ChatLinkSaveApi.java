/*
 * Built the same way as ChatLinkGetListApi, by setters that each return this. chatId and isGroup
 * name the chat; tagName and tagUrl give the link's text and address.
 */
package com.valbevel.imsdk.http.api;

import com.valbevel.base.http.IRequestApi;

/**
 * Adds a link to a chat's link bar, or changes the one with tagId; answers the saved
 * ChatLinkGetListApi.ChatLinkDTO. 41008 = the links changed meanwhile (tagId is gone).
 */
public class ChatLinkSaveApi implements IRequestApi {
    private String chatId;
    private boolean isGroup;
    /**
     * Left unset to add a new link. Set it to a ChatLinkDTO's tagId to change that link; the
     * server answers 41008 if that link no longer exists.
     */
    private String tagId;
    private String tagName;
    private String tagUrl;

    @Override
    public String getApi() {
        return "chat/link/save";
    }

    public ChatLinkSaveApi setChatId(String chatId) {
        this.chatId = chatId;
        return this;
    }

    public ChatLinkSaveApi setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
        return this;
    }

    public ChatLinkSaveApi setTagId(String tagId) {
        this.tagId = tagId;
        return this;
    }

    public ChatLinkSaveApi setTagName(String tagName) {
        this.tagName = tagName;
        return this;
    }

    public ChatLinkSaveApi setTagUrl(String tagUrl) {
        this.tagUrl = tagUrl;
        return this;
    }
}
