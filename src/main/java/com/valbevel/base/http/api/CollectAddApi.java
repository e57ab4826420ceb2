/*
 * A collect request, built by chaining its setters, each of which returns this.
 */
package com.valbevel.base.http.api;

import com.valbevel.base.http.IRequestApi;

/** Collects a message of a chat for the user; the answer is true when it was collected. */
public final class CollectAddApi implements IRequestApi {
    /**
     * There are no getters; the values leave this object only through reflective access to its
     * fields.
     */
    private String userUid;
    private String smsgId;
    private String chatType;

    @Override
    public String getApi() {
        return "collect/add";
    }

    public CollectAddApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public CollectAddApi setSmsgId(String smsgId) {
        this.smsgId = smsgId;
        return this;
    }

    /** "SINGLE_CHAT" or "GROUP_CHAT". */
    public CollectAddApi setChatType(String chatType) {
        // Any other string is passed to the server as is; nothing here checks it.
        this.chatType = chatType;
        return this;
    }
}
