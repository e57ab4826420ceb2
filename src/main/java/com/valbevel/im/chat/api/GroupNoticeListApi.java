/*
 * Describes the paged notice request at group/notice/list, keyed by group and user, with chainable
 * setters. Its Result wraps the returned rows as GroupEntity.GroupNoticeDTO items together with
 * the total count.
 */
package com.valbevel.im.chat.api;

import com.valbevel.base.http.IRequestApi;
import com.valbevel.imsdk.db.greendao.GroupEntity;

import java.util.List;

/** One page of a group's notices, the pinned ones first, then the newest. */
public final class GroupNoticeListApi implements IRequestApi {
    private String groupId;
    private String userUid;
    private int pageNumber;
    private int pageSize;

    @Override
    public String getApi() {
        return "group/notice/list";
    }

    public GroupNoticeListApi setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public GroupNoticeListApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public GroupNoticeListApi setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        return this;
    }

    public GroupNoticeListApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public static final class Result {
        /**
         * Only the requested page's notices.
         */
        private List<GroupEntity.GroupNoticeDTO> rows;
        /**
         * Count of all notices over every page, whereas rows holds one page.
         */
        private int total;

        public List<GroupEntity.GroupNoticeDTO> getRows() {
            return rows;
        }

        public int getTotal() {
            return total;
        }
    }
}
