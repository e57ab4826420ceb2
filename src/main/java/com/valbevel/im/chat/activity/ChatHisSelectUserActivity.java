/*
 * Lets the user pick message senders. For a one-to-one chat the list holds the current user and
 * the peer; for a group it holds the members returned by MessageStore. Taps toggle uids in a set
 * that starts from SelectedUserManager's earlier picks. The right-hand confirm writes the picked
 * users back in pick order, posts "chatHisTextSelectUser" and closes.
 */
package com.valbevel.im.chat.activity;

import android.widget.CheckedTextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.valbevel.base.activity.BaseActivity;
import com.valbevel.im.chat.R;
import com.valbevel.imsdk.contact.db.ContactDaoManager;
import com.valbevel.imsdk.contact.model.ContactEntity;
import com.valbevel.imsdk.netty.model.GroupMember;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import cn.valbevel.im.databinding.ActivityGroupContactBinding;
import unnamed.ErrorCodes;
import unnamed.GroupMembersCallback;
import unnamed.MessageStore;
import unnamed.SelectedUserManager;
import unnamed.SelectedUserManager.SelectedUser;
import unnamed.ToastHelper;

/** Picks senders of chat "chatId" (a group when "isGroup"), handed over in SelectedUserManager in the order picked. */
public class ChatHisSelectUserActivity extends BaseActivity<ActivityGroupContactBinding> {
    /**
     * Seeded at construction with the uids SelectedUserManager already holds, so reopening shows
     * earlier picks checked. The LinkedHashSet keeps pick order and drops duplicates.
     */
    private final Set<String> picked = new LinkedHashSet<>(SelectedUserManager.getInstance().getSelectedUids());
    private BaseQuickAdapter<SelectedUser, BaseViewHolder> adapter;

    @Override
    public void initView() {
        setTitle(getString(R.string.chat_history_sender));
        showRightTv(true);
        setRightTvText(getString(R.string.base_confirm));
        adapter = new BaseQuickAdapter<SelectedUser, BaseViewHolder>(R.layout.item_group_contact) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, SelectedUser user) {
                CheckedTextView name = holder.getView(R.id.tv_name);
                name.setText(user.getNickname());
                // The checked state comes from picked on every bind, which is why a toggle is
                // followed by notifyDataSetChanged.
                name.setChecked(picked.contains(user.getUid()));
            }
        };
        mBinding.rv.setAdapter(adapter);
    }

    @Override
    public void onEvent() {
        adapter.setOnItemClickListener((a, view, position) -> {
            String uid = adapter.getItem(position).getUid();
            // remove answers false when the uid was absent, so one tap toggles it. A re-picked uid
            // moves to the end: after picking A then B, tapping A twice leaves B, A.
            if (!picked.remove(uid)) {
                picked.add(uid);
            }
            adapter.notifyDataSetChanged();
        });
        click(mTvRightSubTitle, v -> {
            List<SelectedUser> users = new ArrayList<>();
            // Walks picked in order and looks each uid up in the loaded list, so the result
            // follows pick order. Seeded uids that are not in the list are dropped here.
            for (String uid : picked) {
                for (SelectedUser user : adapter.getData()) {
                    if (user.getUid().equals(uid)) {
                        users.add(user);
                    }
                }
            }
            SelectedUserManager.getInstance().setSelectedUsers(users);
            // Posted only after the manager holds the new selection, so receivers read the updated
            // users.
            LiveEventBus.get("chatHisTextSelectUser").post(true);
            finish();
        });
        String chatId = getIntent().getStringExtra("chatId");
        // One-to-one chat: the current user comes first, then the peer. A peer missing from the
        // friend database falls back to chatId as both uid and name, with no avatar.
        if (!getIntent().getBooleanExtra("isGroup", false)) {
            ContactEntity me = MessageStore.getInstance().getCurrentUser();
            ContactEntity peer = ContactDaoManager.getInstance().getFriend(me.getUserUid(), chatId);
            adapter.addData(new SelectedUser(me.getUserUid(), me.getNickname(), me.getAvatar()));
            adapter.addData(peer == null ? new SelectedUser(chatId, chatId, null) : new SelectedUser(chatId, peer.getNickNameOrRemark(), peer.getAvatar()));
            return;
        }
        // Members arrive asynchronously and are appended as they come. On failure, a toast shows
        // the ErrorCodes message for the code and the list stays empty.
        MessageStore.getInstance().queryGroupMembers(chatId, new GroupMembersCallback() {
            @Override
            public void onMembers(List<GroupMember> members) {
                for (GroupMember member : members) {
                    adapter.addData(new SelectedUser(member.getUserUid(), member.getUserNickname(), member.getUserAvatar()));
                }
            }

            @Override
            public void onFail(int code, String msg) {
                ToastHelper.showText(ErrorCodes.getInstance().getMessage(code, msg));
            }
        });
    }
}
