/*
 * Shows a group's admins with a remove button on each row. setList filters whatever members it is
 * given down to role 1. A tap on a row's remove button takes that row out of the adapter at once
 * and reports the member's uid to the OnRemoveListener.
 */
package com.valbevel.im.chat.adapter;

import android.content.Context;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valbevel.im.chat.R;
import com.valbevel.imsdk.netty.model.GroupMember;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.ImageLoader;

/**
 * The admins (role 1) of a group's members, each with a remove button: a tap takes the row out,
 * then tells the listener whose admin role to take.
 */
public class AdminAdapter extends BaseQuickAdapter<GroupMember, BaseViewHolder> {
    public interface OnRemoveListener {
        void onRemove(String uid);
    }

    public AdminAdapter(Context context, @LayoutRes int layoutResId, OnRemoveListener listener) {
        super(layoutResId);
        addChildClickViewIds(R.id.bt_remove);
        setOnItemChildClickListener((adapter, view, position) -> {
            GroupMember member = getItem(position);
            remove(member);
            // The member is read before it is removed, so the uid reported belongs to the removed
            // row even though the adapter has already changed.
            listener.onRemove(member.getUserUid());
        });
    }

    /** Keeps only the admins of the members given. */
    @Override
    public void setList(Collection<? extends GroupMember> list) {
        // Because the filtering is here, every call to setList is filtered. For example, members
        // with roles 0, 1, 2, 1 give two rows.
        List<GroupMember> admins = new ArrayList<>();
        for (GroupMember member : list) {
            if (member.getRole() == 1) {
                admins.add(member);
            }
        }
        super.setList(admins);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, GroupMember member) {
        holder.setText(R.id.tv_name, member.getUserNickname());
        // A missing or failing avatar falls back to the default avatar.
        ImageLoader.getInstance().load(member.getUserAvatar()).placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar).circleCrop(true).into(holder.getView(R.id.iv_avatar));
    }
}
