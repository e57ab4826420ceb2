/*
 * Describes a paged request for the members of one team and the shape of its answer. setTeamId
 * picks the team, the page setters pick the slice, and TeamMemberListResult carries the records
 * with a total. Fields left unset keep Java defaults: null for teamId and 0 for the page values.
 */
package com.valbevel.base.http.api;

import com.valbevel.base.http.IRequestApi;

import java.util.List;

/** One page of a team's members, the latest to join first. */
public final class TeamMemberListApi implements IRequestApi {
    private String teamId;
    private int pageNumber;
    private int pageSize;

    @Override
    public String getApi() {
        return "team/memberList";
    }

    public TeamMemberListApi setTeamId(String teamId) {
        this.teamId = teamId;
        return this;
    }

    public TeamMemberListApi setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        return this;
    }

    public TeamMemberListApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    /**
     * Read-only: no setters write its fields, so they are filled reflectively.
     */
    public static final class TeamMemberListResult {
        private List<RecordsBean> records;
        private int total;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public int getTotal() {
            return total;
        }

        /**
         * A member: joinTime is the time of joining as text; latestOfflineTime is when the member
         * was last online in ms, 0 while online, null when never seen.
         */
        public static final class RecordsBean {
            private String userUid;
            private String nickname;
            private String joinTime;
            private Long latestOfflineTime;

            public String getUserUid() {
                return userUid;
            }

            public String getNickname() {
                return nickname;
            }

            public String getJoinTime() {
                return joinTime;
            }

            /**
             * Boxed Long, so callers must test for null before unboxing or comparing with 0.
             * Unboxing the value of a never-seen member throws NullPointerException.
             */
            public Long getLatestOfflineTime() {
                return latestOfflineTime;
            }
        }
    }
}
