/*
 * Describes one request. getApi gives its path, and the chained setters each return this, so a
 * caller writes new ChatLinkGetListApi().setChatId(id).setIsGroup(true).
 */
package com.valbevel.imsdk.http.api;

import com.valbevel.base.http.IRequestApi;

/**
 * The links pinned to a chat's link bar: answers {list: [ChatLinkDTO], canAdd}.
 */
public class ChatLinkGetListApi implements IRequestApi {
    private String chatId;
    private boolean isGroup;

    @Override
    public String getApi() {
        return "chat/link/list";
    }

    public ChatLinkGetListApi setChatId(String chatId) {
        this.chatId = chatId;
        return this;
    }

    public ChatLinkGetListApi setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
        return this;
    }

    /** One link of the bar. */
    public static class ChatLinkDTO {
        /**
         * The id that ChatLinkSaveApi.setTagId takes to change this link instead of adding a new
         * one.
         */
        private String tagId;
        private String tagName;
        private String tagUrl;
        private String tagIcon;

        public String getTagId() {
            return tagId;
        }

        public String getTagName() {
            return tagName;
        }

        public String getTagUrl() {
            return tagUrl;
        }

        public String getTagIcon() {
            return tagIcon;
        }
    }
}
