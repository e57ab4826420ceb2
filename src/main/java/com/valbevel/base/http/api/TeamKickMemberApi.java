/*
 * A removal request naming a team and a member; each setter returns this for chaining.
 */
package com.valbevel.base.http.api;

import com.valbevel.base.http.IRequestApi;

/** Removes a member from a team; the answer is true when the member was removed. */
public final class TeamKickMemberApi implements IRequestApi {
    private String teamId;
    /**
     * The member id and the team id are set separately and are not checked against each other
     * here.
     */
    private String memberId;

    @Override
    public String getApi() {
        return "team/kickMember";
    }

    public TeamKickMemberApi setTeamId(String teamId) {
        this.teamId = teamId;
        return this;
    }

    public TeamKickMemberApi setMemberId(String memberId) {
        this.memberId = memberId;
        return this;
    }
}
