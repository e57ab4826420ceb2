/*
 * Read-only holder with no setters, so parsing fills it; SystemMsgContent carries one as its
 * extraGroupCall. Participants are CallMemberDTOs, so they match by id.
 */
package com.valbevel.imsdk.netty.model.call;

import java.util.List;

/**
 * A group call of the new flow (system message 504): the chat, the call's hash (its id), the
 * mode (0 video, 1 voice) and the participants.
 */
public class GroupCallNotifyEvent implements ICallEvent {
    private String chat_id;
    private String hash;
    private int mode;
    private List<CallMemberDTO> participantDTOs;

    public String getChat_id() {
        return chat_id;
    }

    public String getHash() {
        return hash;
    }

    public int getMode() {
        return mode;
    }

    public List<CallMemberDTO> getParticipantDTOs() {
        return participantDTOs;
    }
}
