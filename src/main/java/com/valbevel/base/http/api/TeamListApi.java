/*
 * Describes the request for one page of teams and the shape of its answer. Chained setters fill
 * the page number and size, getApi gives the endpoint path, and TeamListResult carries the page's
 * teams with a total.
 */
package com.valbevel.base.http.api;

import com.valbevel.base.http.IRequestApi;
import com.valbevel.base.http.model.TeamInfoModel;

import java.util.List;

/** One page of the signed-in user's teams. */
public final class TeamListApi implements IRequestApi {
    private int pageNumber;
    private int pageSize;

    @Override
    public String getApi() {
        return "team/list";
    }

    public TeamListApi setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        return this;
    }

    public TeamListApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    /**
     * Has no setters or constructor, so its private fields are only ever filled reflectively.
     */
    public static final class TeamListResult {
        private List<TeamInfoModel> records;
        private int total;

        public List<TeamInfoModel> getRecords() {
            return records;
        }

        public int getTotal() {
            return total;
        }
    }
}
