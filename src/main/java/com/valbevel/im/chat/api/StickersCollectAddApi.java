/*
 * Describes the call to stickers/collect/add: who collects, which sticker by key, its full and
 * thumbnail image URLs, and its dimensions and size. Each value is set through a setter that
 * returns this, so the whole request builds in one chain.
 */
package com.valbevel.im.chat.api;

import com.valbevel.base.http.IRequestApi;

/** Adds a sticker to the user's collected stickers; the answer is its key. */
public final class StickersCollectAddApi implements IRequestApi {
    private String userUid;
    private String stickersKey;
    private String contentUrl;
    private String thumbUrl;
    /**
     * width, height and size are ints, so any of them left unset stays 0 rather than being absent.
     */
    private int width;
    private int height;
    private int size;

    @Override
    public String getApi() {
        return "stickers/collect/add";
    }

    public StickersCollectAddApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public StickersCollectAddApi setStickersKey(String stickersKey) {
        this.stickersKey = stickersKey;
        return this;
    }

    public StickersCollectAddApi setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
        return this;
    }

    public StickersCollectAddApi setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
        return this;
    }

    public StickersCollectAddApi setWidth(int width) {
        this.width = width;
        return this;
    }

    public StickersCollectAddApi setHeight(int height) {
        this.height = height;
        return this;
    }

    public StickersCollectAddApi setSize(int size) {
        this.size = size;
        return this;
    }
}
