/*
 * Builds the agree-or-refuse call to group/apply/verify: the deciding user, one decision applied
 * to every listed request, and the requests as pairs of group and request id. The answer is parsed
 * into Result objects, one per request, whose setters allow the outcome to be changed after
 * parsing.
 */
package com.valbevel.im.chat.api;

import com.valbevel.base.http.IRequestApi;

import java.util.List;

/**
 * Agrees to (verfiyStatus true) or refuses join requests. The answer is one object per request,
 * {"beStatus": "1", "<memreqUuid>": true}: whether it was done, and the request's status now.
 */
public final class GroupApplyVerifyApi implements IRequestApi {
    /**
     * One flag covers the whole batch, so agreeing to some requests and refusing others takes two
     * calls.
     */
    private boolean verfiyStatus;
    private String verfiyUserId;
    private List<MemReq> memreqParams;

    @Override
    public String getApi() {
        return "group/apply/verify";
    }

    public GroupApplyVerifyApi setVerfiyStatus(boolean verfiyStatus) {
        this.verfiyStatus = verfiyStatus;
        return this;
    }

    public GroupApplyVerifyApi setVerfiyUserId(String verfiyUserId) {
        this.verfiyUserId = verfiyUserId;
        return this;
    }

    public GroupApplyVerifyApi setMemreqParams(List<MemReq> memreqParams) {
        this.memreqParams = memreqParams;
        return this;
    }

    /**
     * Pairs a request's memreqUuid with its groupId. Both fields are final and have no getters, so
     * a MemReq only carries values outward.
     */
    public static final class MemReq {
        private final String groupId;
        private final String memreqUuid;

        public MemReq(String groupId, String memreqUuid) {
            this.groupId = groupId;
            this.memreqUuid = memreqUuid;
        }
    }

    /** One request's outcome. */
    public static final class Result {
        /**
         * Kept as a String such as "1", unlike the int beStatus of GroupApplyListApi records.
         */
        private String beStatus;
        private String memreqUuid;
        /**
         * Whether this request's verification was done.
         */
        private boolean result;

        public String getBeStatus() {
            return beStatus;
        }

        public void setBeStatus(String beStatus) {
            this.beStatus = beStatus;
        }

        public String getMemreqUuid() {
            return memreqUuid;
        }

        public void setMemreqUuid(String memreqUuid) {
            this.memreqUuid = memreqUuid;
        }

        public boolean isResult() {
            return result;
        }

        public void setResult(boolean result) {
            this.result = result;
        }
    }
}
