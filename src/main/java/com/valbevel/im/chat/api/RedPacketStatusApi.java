/*
 * Names the redPacket/status endpoint and carries the packet's id through a chainable setter; no
 * answer type is declared here.
 */
package com.valbevel.im.chat.api;

import com.valbevel.base.http.IRequestApi;

/** A red packet's status: answers {redId, status (0 shares left, 1 all taken), remaining, opened}. */
public final class RedPacketStatusApi implements IRequestApi {
    private String redPacketId;

    @Override
    public String getApi() {
        return "redPacket/status";
    }

    public RedPacketStatusApi setRedPacketId(String redPacketId) {
        this.redPacketId = redPacketId;
        return this;
    }
}
