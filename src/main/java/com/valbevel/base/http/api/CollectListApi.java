/*
 * Has no parameter fields, so the request carries only its path.
 */
package com.valbevel.base.http.api;

import com.valbevel.base.http.IRequestApi;

/** The user's collected messages, newest first: answers a list of MsgBean. */
public final class CollectListApi implements IRequestApi {
    @Override
    public String getApi() {
        return "collect/list";
    }
}
