/*
 * Binds long-press menu items, each a label with a colour resource, to text rows whose colour is
 * resolved when bound.
 */
package com.valbevel.im.chat.adapter;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valbevel.im.chat.R;

import java.util.List;

/** The entries of a long-press menu, each in its colour. */
public class MsgLongActionPopRvAdapter extends BaseQuickAdapter<MsgLongActionPopRvAdapter.ActionItem, BaseViewHolder> {
    public static class ActionItem {
        private final String text;
        @ColorRes
        private final int colorRes;

        /**
         * Items made without a colour use base_text.
         */
        public ActionItem(String text) {
            this(text, R.color.base_text);
        }

        public ActionItem(String text, @ColorRes int colorRes) {
            this.text = text;
            this.colorRes = colorRes;
        }

        public String getText() {
            return text;
        }
    }

    public MsgLongActionPopRvAdapter(List<ActionItem> items) {
        super(R.layout.dialog_base_item_action, items);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ActionItem item) {
        holder.setText(R.id.tv_text, item.getText());
        // colorRes is a resource id, not a colour value, so it is resolved against the adapter's
        // context before it is set.
        holder.setTextColor(R.id.tv_text, ContextCompat.getColor(getContext(), item.colorRes));
    }
}
