/*
 * Sends one user id; each setter returns this so the request can be chained.
 */
package com.valbevel.base.http.api;

import com.valbevel.base.http.IRequestApi;

/** The invite counts over all of a user's teams (as a TeamInfoModel). */
public final class TeamHomeInfoApi implements IRequestApi {
    private String userUid;

    @Override
    public String getApi() {
        return "team/homeInfo";
    }

    /**
     * Without a call here, the field stays null.
     */
    public TeamHomeInfoApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }
}
