/*
 * Sends only a team name; the owner is not a field of the request.
 */
package com.valbevel.base.http.api;

import com.valbevel.base.http.IRequestApi;

/** Creates a team of the signed-in user; the answer is the new team (a TeamInfoModel). */
public final class TeamCreateApi implements IRequestApi {
    private String teamName;

    @Override
    public String getApi() {
        return "team/create";
    }

    /**
     * Returns this so the request can be built in one expression.
     */
    public TeamCreateApi setTeamName(String teamName) {
        this.teamName = teamName;
        return this;
    }
}
