/*
 * Names the group/notice/check endpoint and carries the id of the notice to look up; setNoticeId
 * returns this for chaining.
 */
package com.valbevel.im.chat.api;

import com.valbevel.base.http.IRequestApi;

/** Whether a group notice still exists (HttpData&lt;Boolean&gt;). */
public final class GroupNoticeCheckApi implements IRequestApi {
    private String noticeId;

    @Override
    public String getApi() {
        return "group/notice/check";
    }

    public GroupNoticeCheckApi setNoticeId(String noticeId) {
        this.noticeId = noticeId;
        return this;
    }
}
