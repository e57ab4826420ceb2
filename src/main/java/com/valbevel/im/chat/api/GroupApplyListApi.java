/*
 * Holds the response of the join-request list call: one page of request records and the total
 * count across all pages. Records are read through getters. Only groupName and beStatus have
 * setters, so a record's status and group name can be changed in place after parsing.
 */
package com.valbevel.im.chat.api;

import java.util.List;

/** The answer to the join-request lists (sent as {@link GroupApplyListByUserIdApi}). */
public final class GroupApplyListApi {
    public static final class Result {
        private List<RecordsBean> records;
        /**
         * Number of matching requests over every page, not the size of records; the two differ
         * whenever more pages exist.
         */
        private int total;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public int getTotal() {
            return total;
        }

        /** A request of beInviteUserId to join groupId; beStatus 0 waiting, 1 agreed, 2 refused. */
        public static final class RecordsBean {
            private String memreqUuid;
            private String groupId;
            private String groupName;
            private String beInviteUserId;
            private String beInviteNickname;
            private String beInviteAvatar;
            /**
             * Read with getBeStatus and changed with setBeStatus.
             */
            private int beStatus;

            public String getMemreqUuid() {
                return memreqUuid;
            }

            public String getGroupId() {
                return groupId;
            }

            public String getGroupName() {
                return groupName;
            }

            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }

            public String getBeInviteUserId() {
                return beInviteUserId;
            }

            public String getBeInviteNickname() {
                return beInviteNickname;
            }

            public String getBeInviteAvatar() {
                return beInviteAvatar;
            }

            public int getBeStatus() {
                return beStatus;
            }

            /**
             * Takes the 0/1/2 codes from the class comment; nothing here checks the range.
             */
            public void setBeStatus(int beStatus) {
                this.beStatus = beStatus;
            }
        }
    }
}
