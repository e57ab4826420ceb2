/*
 * Adapts a chat's link bar. A LinkItem wraps either a fixed entry, chosen by type, or a server
 * link with type 0. convert shows the link's tag name, or for a fixed entry the add or notice
 * string by type.
 */
package com.valbevel.im.chat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valbevel.im.chat.R;
import com.valbevel.imsdk.http.api.ChatLinkGetListApi;

import java.util.List;
import java.util.Objects;

/** The chat's link bar: the add entry (type 1), the notice entry (type 2) and the links by name. */
public class ChatLinkRvAdapter extends BaseQuickAdapter<ChatLinkRvAdapter.LinkItem, BaseViewHolder> {
    /** One entry; links are equal when their tagIds are. */
    public static class LinkItem {
        private final int type;
        private final ChatLinkGetListApi.ChatLinkDTO link;

        /**
         * Fixed entries carry no link.
         */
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
            // A fixed entry equals only itself. Two link items are equal when their tag ids match,
            // even as different objects, so list lookups find a link by its tag.
            return this == o || o instanceof LinkItem && link != null && ((LinkItem) o).link != null
                    && Objects.equals(link.getTagId(), ((LinkItem) o).link.getTagId());
        }

        @Override
        public int hashCode() {
            // Equal items always share a link tag id, so they hash alike; fixed entries hash by
            // their type.
            return link == null ? type : Objects.hashCode(link.getTagId());
        }
    }

    public ChatLinkRvAdapter(List<LinkItem> data) {
        super(R.layout.item_chat_link, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, LinkItem item) {
        if (item.getLink() != null) {
            holder.setText(R.id.tv_text, item.getLink().getTagName());
        } else {
            // Any fixed type other than 1 shows the notice string.
            holder.setText(R.id.tv_text, item.getType() == 1 ? R.string.chat_link_add : R.string.chat_link_notice);
        }
    }
}
