/*
 * Binds a list of EmojiBean keys to emoji cells: each row inflates item_emoji and shows the bean's
 * image resource, so emoji keys and the delete key differ only by resId.
 */
package com.valbevel.im.chat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.bean.EmojiBean;

import java.util.List;

/**
 * Emoji keys (and the delete key), each its image.
 */
public class QuickEmojiAdapter extends BaseQuickAdapter<EmojiBean, BaseViewHolder> {
    public QuickEmojiAdapter(List<EmojiBean> data) {
        super(R.layout.item_emoji, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, EmojiBean item) {
        // Only resId is read; itemType and index play no part in drawing the cell.
        holder.setImageResource(R.id.iv_emoji, item.resId);
    }
}
