/*
 * A DiffUtil callback comparing two message lists, so the chat list can be updated with precise
 * inserts, moves and changes instead of a full refresh. Identity comes from MsgBean.equals, while
 * content is compared field by field in areContentsTheSame.
 */
package com.valbevel.im.chat.utils;

import androidx.recyclerview.widget.DiffUtil;

import com.valbevel.imsdk.netty.model.MsgBean;

import java.util.List;
import java.util.Objects;

public class ChatListDiffCallBack extends DiffUtil.Callback {
    /**
     * Both lists are referenced, not copied, and they must not change while DiffUtil computes the
     * diff, or the sizes and positions would disagree.
     */
    private final List<MsgBean> oldList;
    private final List<MsgBean> newList;

    public ChatListDiffCallBack(List<MsgBean> oldList, List<MsgBean> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // A message is the same message when its fp is (MsgBean.equals).
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // A row is rebound when what it shows differs: status, read counts, content, translation,
        // playback and time.
        MsgBean oldItem = oldList.get(oldItemPosition);
        MsgBean newItem = newList.get(newItemPosition);
        // Primitive fields use ==, while the id and content use Objects.equals, so two nulls count
        // as equal. A change in any field not checked here causes no rebind, and if the new list
        // holds the same MsgBean objects changed in place, every check compares an object with
        // itself and returns true.
        return oldItem.getSendStatus() == newItem.getSendStatus() &&
                oldItem.getSendReadCount() == newItem.getSendReadCount() &&
                oldItem.getSendTotalCount() == newItem.getSendTotalCount() &&
                oldItem.getTranslateStatus() == newItem.getTranslateStatus() &&
                oldItem.isPlay() == newItem.isPlay() &&
                oldItem.getLocalSendTime() == newItem.getLocalSendTime() &&
                Objects.equals(oldItem.getsMsgId(), newItem.getsMsgId()) &&
                Objects.equals(oldItem.getContent(), newItem.getContent());
    }
}
