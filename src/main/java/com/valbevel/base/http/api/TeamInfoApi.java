/*
 * Sends one team id and returns this from its setter for chaining.
 */
package com.valbevel.base.http.api;

import com.valbevel.base.http.IRequestApi;

/** One team with its invite counts (as a TeamInfoModel). */
public final class TeamInfoApi implements IRequestApi {
    private String teamId;

    @Override
    public String getApi() {
        return "team/info";
    }

    /**
     * Without a call here, the field stays null.
     */
    public TeamInfoApi setTeamId(String teamId) {
        this.teamId = teamId;
        return this;
    }
}
