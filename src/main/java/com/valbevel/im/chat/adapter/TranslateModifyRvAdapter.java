/*
 * Lists translation choices in item_simple_row rows, each showing its name and an icon that is
 * visible only on the row whose item is the selected one. Selection is by reference, so the
 * selected bean must be one of the adapter's own items.
 */
package com.valbevel.im.chat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valbevel.im.chat.R;

/** The choices of a translation setting (channels or languages); the selected one shows a mark. */
public class TranslateModifyRvAdapter extends BaseQuickAdapter<TranslateModifyRvAdapter.ItemBean, BaseViewHolder> {
    private ItemBean selected;

    public TranslateModifyRvAdapter() {
        super(R.layout.item_simple_row);
    }

    public ItemBean getSelected() {
        return selected;
    }

    public void setSelected(ItemBean selected) {
        this.selected = selected;
        // Redraws every row, so the previous selection's icon hides as the new one shows.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ItemBean item) {
        // Compared with != (identity), not by code; a null selection hides every icon.
        holder.setText(R.id.tvName, item.getName()).setGone(R.id.ivIcon, item != selected);
    }

    /** A code and the name shown for it. */
    public static class ItemBean {
        private String code;
        private String name;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
