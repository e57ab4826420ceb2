/*
 * Names the stickers/collect/list endpoint only; it carries no parameters of its own.
 */
package com.valbevel.im.chat.api;

import com.valbevel.base.http.IRequestApi;

/** The user's collected stickers (the emoji panel's collected tab); answers a list of StickersBean. */
public final class StickersCollectListApi implements IRequestApi {
    @Override
    public String getApi() {
        return "stickers/collect/list";
    }
}
