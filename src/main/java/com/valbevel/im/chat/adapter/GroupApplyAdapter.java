/*
 * Lists group join requests and keeps a multi-selection over the waiting ones. The selection is a
 * set of request objects, and every change goes through selectionChanged, which rebinds all rows
 * and tells the listener only when the all-selected state flips. getSelectedList rebuilds the
 * selection from the current data in list order, dropping requests that are gone or no longer
 * waiting.
 */
package com.valbevel.im.chat.adapter;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.api.GroupApplyListApi.Result.RecordsBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ImageLoader;

/**
 * The join requests: a waiting one (unless the list, type 1, is of handled ones) has a check box and
 * Agree / Refuse, a handled one its status; the group shows when the list is not of one group.
 */
public class GroupApplyAdapter extends BaseQuickAdapter<RecordsBean, BaseViewHolder> {
    public interface OnSelectAllListener {
        void onSelectAllChanged(boolean isSelectAll);
    }

    private final int type;
    private final boolean hasGroupId;
    /**
     * May hold requests no longer in the data; getSelectedList filters them out.
     */
    private final Set<RecordsBean> selected = new HashSet<>();
    private OnSelectAllListener onSelectAllListener;
    /**
     * The last all-selected state reported, so the listener only hears changes.
     */
    private boolean allSelected;

    public GroupApplyAdapter(@LayoutRes int layoutResId, int type, boolean hasGroupId) {
        super(layoutResId);
        this.type = type;
        this.hasGroupId = hasGroupId;
        // Clicks on these views reach the screen's child-click listener.
        addChildClickViewIds(R.id.checkBox, R.id.item_group_apply_root, R.id.agree_btn, R.id.refuse_btn, R.id.avatar);
    }

    public void setOnSelectAllListener(OnSelectAllListener onSelectAllListener) {
        this.onSelectAllListener = onSelectAllListener;
    }

    private boolean isWaiting(RecordsBean item) {
        // In a type-1 list nothing counts as waiting, so nothing can be selected. Otherwise only
        // beStatus 0 is waiting.
        return type != 1 && item.getBeStatus() == 0;
    }

    public void toggleSelect(int position) {
        RecordsBean item = getItem(position);
        // Taps on handled requests change nothing and notify no one.
        if (isWaiting(item)) {
            if (!selected.remove(item)) {
                selected.add(item);
            }
            selectionChanged();
        }
    }

    public void selectAll() {
        getData().stream().filter(this::isWaiting).forEach(selected::add);
        selectionChanged();
    }

    public void unselectAll() {
        selected.clear();
        selectionChanged();
    }

    public List<RecordsBean> getSelectedList() {
        List<RecordsBean> list = new ArrayList<>(getData());
        list.removeIf(item -> !isWaiting(item) || !selected.contains(item));
        return list;
    }

    /** The listener hears when the selection becomes, or stops being, all waiting requests. */
    private void selectionChanged() {
        notifyDataSetChanged();
        List<RecordsBean> list = getSelectedList();
        // Example: with 3 waiting requests, selecting all 3 gives true and selecting 2 gives
        // false. With no waiting requests the empty selection gives false, so such a list never
        // reports all selected.
        boolean all = !list.isEmpty() && list.size() == getData().stream().filter(this::isWaiting).count();
        if (all != allSelected && onSelectAllListener != null) {
            onSelectAllListener.onSelectAllChanged(all);
        }
        allSelected = all;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, RecordsBean item) {
        boolean waiting = isWaiting(item);
        // The group name hides when the list belongs to one group. Any handled beStatus other than
        // 1 shows as refused.
        holder.setText(R.id.name_tv, item.getBeInviteNickname())
                .setText(R.id.group_name_tv, item.getGroupName())
                .setGone(R.id.group_name_tv, hasGroupId)
                .setGone(R.id.checkBox, !waiting)
                .setGone(R.id.agree_btn, !waiting)
                .setGone(R.id.refuse_btn, !waiting)
                .setGone(R.id.status_tv, waiting)
                .setText(R.id.status_tv, item.getBeStatus() == 1 ? R.string.group_apply_agreed : R.string.group_apply_refused)
                .setBackgroundResource(R.id.checkBox, selected.contains(item) ? R.drawable.ic_checkbox_checked : R.drawable.ic_check_box_uncheck);
        ImageLoader.getInstance().load(item.getBeInviteAvatar()).circleCrop(true).into(holder.getView(R.id.avatar));
    }
}
