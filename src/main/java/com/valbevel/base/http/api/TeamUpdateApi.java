/*
 * Builds the request that changes one team. setTeamId names the team, then setTeamName and
 * setIsDefaultTeam carry the change, and each setter returns this for chaining.
 */
package com.valbevel.base.http.api;

import com.valbevel.base.http.IRequestApi;

/** Renames a team, or makes it the owner's default team (isDefaultTeam "1"). */
public final class TeamUpdateApi implements IRequestApi {
    private String teamId;
    private String teamName;
    /**
     * Text here, while TeamInfoModel reports the same flag as an int.
     */
    private String isDefaultTeam;

    @Override
    public String getApi() {
        return "team/update";
    }

    public TeamUpdateApi setTeamId(String teamId) {
        this.teamId = teamId;
        return this;
    }

    public TeamUpdateApi setTeamName(String teamName) {
        this.teamName = teamName;
        return this;
    }

    public TeamUpdateApi setIsDefaultTeam(String isDefaultTeam) {
        this.isDefaultTeam = isDefaultTeam;
        return this;
    }
}
