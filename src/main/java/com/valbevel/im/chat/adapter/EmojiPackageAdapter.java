/*
 * Draws the emoji panel's package tabs: each row shows its package name, with the highlight
 * background when isSelect is set.
 */
package com.valbevel.im.chat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.bean.EmojiPackage;

import java.util.List;

/**
 * The emoji panel's tabs, one per package; the selected one is highlighted.
 */
public class EmojiPackageAdapter extends BaseQuickAdapter<EmojiPackage, BaseViewHolder> {
    public EmojiPackageAdapter(List<EmojiPackage> data) {
        super(R.layout.item_emoji_package, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, EmojiPackage item) {
        holder.setText(R.id.tv_emoji_package, item.name);
        // The transparent branch resets a recycled row that was once the selected tab.
        holder.itemView.setBackgroundResource(item.isSelect ? R.color.chat_emoji_tab_selected : android.R.color.transparent);
    }
}
