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
import unnamed.CallManager;
import unnamed.ErrorCodes;
import unnamed.GroupMembersCallback;
import unnamed.MessageStore;
import unnamed.ToastHelper;

/**
 * Picks members of the group "mChatId" to invite to a group call ("isGroupCallVideo": video or
 * voice), leaving out "invitedContactIds"; confirming starts the call and closes the screen.
 */
public class ContactRemoveActivity extends BaseActivity<ActivityGroupContactBinding> {
    private String chatId;
    private boolean video;
    private List<String> invited;
    private final Set<String> picked = new LinkedHashSet<>();
    private BaseQuickAdapter<GroupMember, BaseViewHolder> adapter;

    @Override
    @SuppressWarnings("unchecked")
    public void initView() {
        chatId = getIntent().getStringExtra("mChatId");
        video = getIntent().getBooleanExtra("isGroupCallVideo", false);
        invited = (List<String>) getIntent().getSerializableExtra("invitedContactIds");
        setTitle(getString(video ? R.string.chat_call_invite_video : R.string.chat_call_invite_voice));
        showRightTv(true);
        setRightTvText(getString(R.string.base_confirm));
        adapter = new BaseQuickAdapter<GroupMember, BaseViewHolder>(R.layout.item_group_contact) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, GroupMember member) {
                CheckedTextView name = holder.getView(R.id.tv_name);
                name.setText(member.getUserNickname());
                name.setChecked(picked.contains(member.getUserUid()));
            }
        };
        mBinding.rv.setAdapter(adapter);
    }

    @Override
    public void onEvent() {
        adapter.setOnItemClickListener((a, view, position) -> {
            String uid = adapter.getItem(position).getUserUid();
            if (!picked.remove(uid)) {
                picked.add(uid);
            }
            adapter.notifyDataSetChanged();
        });
        click(mTvRightSubTitle, this::confirm);
        MessageStore.getInstance().queryGroupMembers(chatId, new GroupMembersCallback() {
            @Override
            public void onMembers(List<GroupMember> members) {
                List<GroupMember> shown = new ArrayList<>();
                for (GroupMember member : members) {
                    if (invited == null || !invited.contains(member.getUserUid())) {
                        shown.add(member);
                    }
                }
                adapter.setList(shown);
            }

            @Override
            public void onFail(int code, String msg) {
                ToastHelper.showText(ErrorCodes.getInstance().getMessage(code, msg));
            }
        });
    }

    private void confirm(View view) {
        if (picked.isEmpty()) {
            return;
        }
        CallManager.getInstance().startGroupCall(chatId, video, new ArrayList<>(picked), new ActionCallback() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onFail(int code, String msg) {
                ToastHelper.showText(ErrorCodes.getInstance().getMessage(code, msg));
            }
        });
    }
}
