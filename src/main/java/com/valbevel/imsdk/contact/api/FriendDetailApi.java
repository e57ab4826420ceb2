/*
 * Describes the request for one user's detail. getApi gives the path, and the two setters fill the
 * fields and return this, so a request can be built in a single chain.
 */
package com.valbevel.imsdk.contact.api;

import com.valbevel.base.http.IRequestApi;

/**
 * A user's profile as seen by another: answers a {@link com.valbevel.imsdk.contact.model.ContactEntity}.
 */
public class FriendDetailApi implements IRequestApi {
    private String friendUserUid;
    private String userUid;

    @Override
    public String getApi() {
        return "friend/detail";
    }

    public FriendDetailApi setFriendUserUid(String friendUserUid) {
        this.friendUserUid = friendUserUid;
        return this;
    }

    public FriendDetailApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }
}
