/*
 * An authority query, built by chaining setters that each return this.
 */
package com.valbevel.base.http.api;

import com.valbevel.base.http.IRequestApi;

/** Whether the user may do something ("UPIMAGEVIDEOFILE", "UPFILE"); the answer is a Boolean. */
public final class GetUserAuthorityApi implements IRequestApi {
    private String userUid;
    /**
     * Passed through unchecked; the comment above lists the types in use, and nothing here limits
     * a caller to those.
     */
    private String authorityType;

    @Override
    public String getApi() {
        return "user/authority";
    }

    public GetUserAuthorityApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public GetUserAuthorityApi setAuthorityType(String authorityType) {
        this.authorityType = authorityType;
        return this;
    }
}
