/*
 * Read-only holder: nothing here sets its fields, so they are filled by parsing. extraGroupCall
 * stays null unless the parsed data carries a call.
 */
package com.valbevel.imsdk.netty.model;

import com.valbevel.imsdk.netty.model.call.GroupCallNotifyEvent;

/**
 * The content of a system message (type 100): its text, the extra value its display type reads
 * (days, avatar URL, title ...), whether it is shown, and the call it tells of.
 */
public class SystemMsgContent {
    private String text;
    private String extra;
    private boolean needDisplay;
    /**
     * Of the new-flow call type, so it carries the call's hash and its participants.
     */
    private GroupCallNotifyEvent extraGroupCall;

    public String getText() {
        return text;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isNeedDisplay() {
        return needDisplay;
    }

    public GroupCallNotifyEvent getExtraGroupCall() {
        return extraGroupCall;
    }
}
