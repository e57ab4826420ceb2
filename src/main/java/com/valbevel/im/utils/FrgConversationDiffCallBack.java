/*
 * DiffUtil item callback for conversation lists: two entries are the same row when equals says so,
 * and a same row is rebound only when one of the listed display fields changed.
 */
package com.valbevel.im.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.valbevel.imsdk.db.greendao.ConversationEntity;

import java.util.Objects;

public class FrgConversationDiffCallBack extends DiffUtil.ItemCallback<ConversationEntity> {
    @Override
    public boolean areItemsTheSame(@NonNull ConversationEntity oldItem, @NonNull ConversationEntity newItem) {
        return oldItem.equals(newItem);
    }

    @Override
    public boolean areContentsTheSame(@NonNull ConversationEntity oldItem, @NonNull ConversationEntity newItem) {
        // The first five getters are compared with ==, the rest with Objects.equals, which treats
        // two nulls as equal; any field not listed here can change without the row being redrawn.
        return oldItem.getDialogType() == newItem.getDialogType() &&
                oldItem.getDialogTime() == newItem.getDialogTime() &&
                oldItem.getUnReadCount() == newItem.getUnReadCount() &&
                oldItem.getPinnedTime() == newItem.getPinnedTime() &&
                oldItem.getDnd() == newItem.getDnd() &&
                Objects.equals(oldItem.getMyId(), newItem.getMyId()) &&
                Objects.equals(oldItem.getPeerUid(), newItem.getPeerUid()) &&
                Objects.equals(oldItem.getUserName(), newItem.getUserName()) &&
                Objects.equals(oldItem.getAvatar(), newItem.getAvatar()) &&
                Objects.equals(oldItem.getLastMsgId(), newItem.getLastMsgId()) &&
                Objects.equals(oldItem.getLastMessage(), newItem.getLastMessage());
    }
}
