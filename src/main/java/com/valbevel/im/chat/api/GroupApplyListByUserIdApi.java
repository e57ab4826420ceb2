/*
 * Describes the request for a page of join requests at group/apply/listByUser. Its fields carry
 * the query values, and each setter returns this so calls chain.
 */
package com.valbevel.im.chat.api;

import com.valbevel.base.http.IRequestApi;

/**
 * One page of the join requests to the groups the user manages (only groupId's when it is given),
 * with beStatus only the handled ones. Answer: {@link GroupApplyListApi.Result}.
 */
public final class GroupApplyListByUserIdApi implements IRequestApi {
    private String userUid;
    /**
     * A primitive boolean, so it is false when never set.
     */
    private boolean beStatus;
    private String groupId;
    /**
     * pageNumber and pageSize are 0 when never set.
     */
    private int pageNumber;
    private int pageSize;

    @Override
    public String getApi() {
        return "group/apply/listByUser";
    }

    public GroupApplyListByUserIdApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public GroupApplyListByUserIdApi setBeStatus(boolean beStatus) {
        this.beStatus = beStatus;
        return this;
    }

    public GroupApplyListByUserIdApi setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public GroupApplyListByUserIdApi setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        return this;
    }

    public GroupApplyListByUserIdApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }
}
