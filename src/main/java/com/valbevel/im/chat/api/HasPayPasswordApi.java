/*
 * Names the pay/hasPassword endpoint; the user id is fixed when the request is built and cannot
 * change afterwards.
 */
package com.valbevel.im.chat.api;

import com.valbevel.base.http.IRequestApi;

/** Whether the user has set a pay password; the answer is a Boolean. */
public final class HasPayPasswordApi implements IRequestApi {
    private final String userUid;

    public HasPayPasswordApi(String userUid) {
        this.userUid = userUid;
    }

    @Override
    public String getApi() {
        return "pay/hasPassword";
    }
}
