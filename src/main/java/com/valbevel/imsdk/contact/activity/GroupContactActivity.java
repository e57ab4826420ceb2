/*
 * Fills a checkable list with the group's members, filtered by offers, and keeps the chosen uids
 * in picked. Each tap toggles a uid; with operateType 1 a new pick replaces the old one, so at
 * most one uid is held. The right-hand confirm text sends the picks through MessageStore, and the
 * shared done callback finishes the screen on success. Subclasses change the title, the filter and
 * confirm, and may read chatId and picked.
 */
package com.valbevel.imsdk.contact.activity;

import android.view.View;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valbevel.base.activity.BaseActivity;
import com.valbevel.imsdk.netty.model.GroupMember;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import cn.valbevel.im.R;
import cn.valbevel.im.databinding.ActivityGroupContactBinding;
import unnamed.ActionCallback;
import unnamed.ErrorCodes;
import unnamed.GroupMembersCallback;
import unnamed.MessageStore;
import unnamed.ToastHelper;

/**
 * Picks members of the group "mChatId": with "operateType" 1 the one member picked becomes the
 * owner, with 2 the members picked become admins. Finishes with RESULT_OK once that is done.
 * ContactRemoveActivity picks the same way for a call.
 */
public class GroupContactActivity extends BaseActivity<ActivityGroupContactBinding> {
    protected String chatId;
    /**
     * Any value but 1 takes the multi-pick path, including the default 0.
     */
    private int operateType;
    /**
     * Insertion-ordered, so picks keep their tap order and the single owner pick is
     * iterator().next().
     */
    protected final Set<String> picked = new LinkedHashSet<>();
    private BaseQuickAdapter<GroupMember, BaseViewHolder> adapter;

    @Override
    public void initView() {
        chatId = getIntent().getStringExtra("mChatId");
        operateType = getIntent().getIntExtra("operateType", 0);
        // titleRes can be overridden, so a subclass must set its own fields before this line runs.
        setTitle(getString(titleRes()));
        showRightTv(true);
        setRightTvText(getString(R.string.base_confirm));
        adapter = new BaseQuickAdapter<GroupMember, BaseViewHolder>(R.layout.item_group_contact) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, GroupMember member) {
                CheckedTextView name = holder.getView(R.id.tv_name);
                name.setText(member.getUserNickname());
                // The check mark follows picked rather than the view, so recycled rows show the
                // right state.
                name.setChecked(picked.contains(member.getUserUid()));
            }
        };
        mBinding.rv.setAdapter(adapter);
    }

    @Override
    public void onEvent() {
        adapter.setOnItemClickListener((a, view, position) -> {
            String uid = adapter.getItem(position).getUserUid();
            // If remove returns true the tap unchecked the row; otherwise the uid is added.
            if (!picked.remove(uid)) {
                // One new owner; any number of new admins.
                if (operateType == 1) {
                    picked.clear();
                }
                picked.add(uid);
            }
            // The whole list is redrawn because in owner mode the previous pick's row must lose
            // its mark as well.
            adapter.notifyDataSetChanged();
        });
        click(mTvRightSubTitle, this::confirm);
        // Members are fetched after the listeners are set. Until they arrive the list is empty, so
        // there is nothing to tap.
        MessageStore.getInstance().queryGroupMembers(chatId, new GroupMembersCallback() {
            @Override
            public void onMembers(List<GroupMember> members) {
                // Filtering happens once, here; members that fail offers never appear and can't be
                // picked.
                List<GroupMember> shown = new ArrayList<>();
                for (GroupMember member : members) {
                    if (offers(member)) {
                        shown.add(member);
                    }
                }
                adapter.setList(shown);
            }

            @Override
            public void onFail(int code, String msg) {
                // On failure the list stays empty and only a toast is shown.
                ToastHelper.showText(ErrorCodes.getInstance().getMessage(code, msg));
            }
        });
    }

    protected int titleRes() {
        // Any type but 1 gets the admin title.
        return operateType == 1 ? R.string.group_change_master : R.string.group_add_admin;
    }

    /** The owner may pick any other member, admins are picked from plain members. */
    protected boolean offers(GroupMember member) {
        return operateType == 1 ? member.getRole() != 2 : member.getRole() == 0;
    }

    /** Closes the screen with RESULT_OK once the server has done it. */
    protected final ActionCallback done = new ActionCallback() {
        @Override
        public void onSuccess() {
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onFail(int code, String msg) {
            // The screen stays open with the picks kept, so confirm can be tried again.
            ToastHelper.showText(ErrorCodes.getInstance().getMessage(code, msg));
        }
    };

    protected void confirm(View view) {
        // Confirm with nothing picked does nothing.
        if (picked.isEmpty()) {
            return;
        }
        if (operateType == 1) {
            // In owner mode picked holds exactly one uid.
            MessageStore.getInstance().transferGroupOwner(chatId, picked.iterator().next(), done);
        } else {
            // All picks go in one request, in pick order, as a copy of the set.
            MessageStore.getInstance().removeGroupAdmins(chatId, new ArrayList<>(picked), true, done);
        }
    }
}
