/*
 * Checks FrgConversationDiffCallBack on conversations parsed from JSON. Entries for the same peer
 * count as one item, and a changed unread count alone makes their contents differ and calls for a
 * rebind.
 */
package com.valbevel.im.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.valbevel.imsdk.db.greendao.ConversationEntity;

import org.junit.Test;

public class FrgConversationDiffCallBackTest {
    private final FrgConversationDiffCallBack callBack = new FrgConversationDiffCallBack();

    /**
     * Gson's fromJson reads leniently, which is why the unquoted names and single-quoted values
     * parse.
     */
    private static ConversationEntity conversation(String json) {
        return new Gson().fromJson(json, ConversationEntity.class);
    }

    @Test
    public void samePeerIsOneItemWhoseShownFieldsDecideARebind() {
        ConversationEntity old = conversation("{myId:'u1',peerUid:'p1',unReadCount:1,lastMessage:'hi'}");
        ConversationEntity unread = conversation("{myId:'u1',peerUid:'p1',unReadCount:2,lastMessage:'hi'}");
        ConversationEntity same = conversation("{myId:'u1',peerUid:'p1',unReadCount:1,lastMessage:'hi'}");
        ConversationEntity otherPeer = conversation("{myId:'u1',peerUid:'p2',unReadCount:1,lastMessage:'hi'}");

        // Same myId and peerUid count as one item even when the unread count differs, though their
        // contents then differ.
        assertTrue(callBack.areItemsTheSame(old, unread));
        assertFalse(callBack.areContentsTheSame(old, unread));
        assertTrue(callBack.areContentsTheSame(old, same));
        assertFalse(callBack.areItemsTheSame(old, otherPeer));
    }
}
