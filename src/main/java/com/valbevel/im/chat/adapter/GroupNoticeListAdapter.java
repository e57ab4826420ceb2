/*
 * Binds each group notice to a row: creator name, formatted creation time and formatted content.
 * The pinned badge shows only when topStatus is 1. isRtl and isAdmin are fixed at construction:
 * the first picks the mirrored badge background, the second shows the modify and delete buttons.
 */
package com.valbevel.im.chat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valbevel.im.chat.R;
import com.valbevel.imsdk.db.greendao.GroupEntity;

import unnamed.NoticeTextUtils;
import unnamed.TimeFormatter;

/**
 * Rows of the group notice list: creator, time, content and the pinned badge; an admin also gets
 * the modify and delete buttons. The row (area) and the buttons are child-click views.
 */
public class GroupNoticeListAdapter extends BaseQuickAdapter<GroupEntity.GroupNoticeDTO, BaseViewHolder> {
    private final boolean isRtl;
    private final boolean isAdmin;

    public GroupNoticeListAdapter(boolean isRtl, boolean isAdmin) {
        super(R.layout.item_ac_group_notice_list);
        this.isRtl = isRtl;
        this.isAdmin = isAdmin;
        addChildClickViewIds(R.id.area, R.id.bt_modify, R.id.bt_delete);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, GroupEntity.GroupNoticeDTO item) {
        // Any topStatus other than 1 hides the pinned badge. The badge background follows the
        // layout direction given at construction, not the row's.
        holder.setText(R.id.tv_name, item.getNoticeCreateNickName())
                .setText(R.id.tv_time, TimeFormatter.formatDate(item.getCreateTime()))
                .setText(R.id.tv_content, NoticeTextUtils.format(item))
                .setGone(R.id.tv_top, item.getTopStatus() != 1)
                .setBackgroundResource(R.id.tv_top, isRtl ? R.drawable.bg_item_ac_group_notice_list_rv_top_rtl
                        : R.drawable.bg_item_ac_group_notice_list_rv_top)
                .setGone(R.id.bt_modify, !isAdmin)
                .setGone(R.id.bt_delete, !isAdmin);
    }
}
