/*
 * Read-only holder with no setters, so parsing fills it. Where CallViewCallback binds a row, only
 * status 11 counts as ended; every other status shows as started.
 */
package com.valbevel.imsdk.netty.model.call;

import java.util.List;

/**
 * A call event of the old flow (message type 20): the call, its status (1 started, 3/4/5/7/12
 * members left, 9/10 members joined, 11 ended), who is in the room and whom the event is about.
 */
public class BizCallEvent implements ICallEvent {
    private String callId;
    private String chatId;
    private int status;
    /**
     * True for a video call, false for audio; CallViewCallback passes it to the row.
     */
    private boolean video;
    private List<CallMemberDTO> roomUsers;
    private List<CallMemberDTO> operatedUsers;

    public String getCallId() {
        return callId;
    }

    public String getChatId() {
        return chatId;
    }

    public int getStatus() {
        return status;
    }

    public boolean isVideo() {
        return video;
    }

    public List<CallMemberDTO> getRoomUsers() {
        return roomUsers;
    }

    public List<CallMemberDTO> getOperatedUsers() {
        return operatedUsers;
    }
}
