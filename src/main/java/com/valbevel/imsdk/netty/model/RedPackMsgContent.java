/*
 * Carries one value, the packet's id; nothing here sets redId, so it is filled by parsing.
 */
package com.valbevel.imsdk.netty.model;

/**
 * The content of a red packet message (type 14): the packet's id at the payments service.
 */
public class RedPackMsgContent {
    private String redId;

    public String getRedId() {
        return redId;
    }
}
