/*
 * A friend request, built with chained setters that each return this.
 */
package com.valbevel.base.http.api;

import com.valbevel.base.http.IRequestApi;

/** Asks another user to become a friend; the answer is true when the request was sent. */
public final class SendApplyApi implements IRequestApi {
    private String userUid;
    /**
     * Nothing here stops this from being the same id as userUid.
     */
    private String friendUserUid;

    @Override
    public String getApi() {
        return "friend/apply";
    }

    public SendApplyApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public SendApplyApi setFriendUserUid(String friendUserUid) {
        this.friendUserUid = friendUserUid;
        return this;
    }
}
