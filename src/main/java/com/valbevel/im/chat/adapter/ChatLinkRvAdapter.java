package com.valbevel.im.chat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valbevel.im.chat.R;
import com.valbevel.imsdk.http.api.ChatLinkGetListApi;

import java.util.List;
import java.util.Objects;

/**
 * The chat's link bar: the add entry, the link-bar entry and the chat's links, by name.
 */
public class ChatLinkRvAdapter extends BaseQuickAdapter<ChatLinkRvAdapter.LinkItem, BaseViewHolder> {
    public ChatLinkRvAdapter(List<LinkItem> data) {
        super(R.layout.item_chat_link, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, LinkItem item) {
        holder.setText(R.id.tv_link_name, item.getType() == 1 ? getContext().getString(R.string.chat_link_add)
                : item.getType() == 2 ? getContext().getString(R.string.chat_link_bar) : item.getLink().getTagName());
    }

    /** A row: type 1 the add entry, 2 the link-bar entry, 0 a link (the same link, the same row). */
    public static class LinkItem {
        private final int type;
        private final ChatLinkGetListApi.ChatLinkDTO link;

        public LinkItem(int type) {
            this.type = type;
            this.link = null;
        }

        public LinkItem(ChatLinkGetListApi.ChatLinkDTO link) {
            this.type = 0;
            this.link = link;
        }

        public int getType() {
            return type;
        }

        public ChatLinkGetListApi.ChatLinkDTO getLink() {
            return link;
        }

        @Override
        public boolean equals(Object o) {
            return this == o || o instanceof LinkItem && link != null && ((LinkItem) o).link != null
                    && Objects.equals(link.getTagId(), ((LinkItem) o).link.getTagId());
        }

        @Override
        public int hashCode() {
            return link == null ? System.identityHashCode(this) : Objects.hashCode(link.getTagId());
        }
    }
}
