/*
 * Offers three actions for a group chat in a fixed list, and onEvent dispatches on the tapped
 * position. chatId is read in initView and used by the tap handler. Clearing the history goes
 * through MessageStore and closes the screen only from its completion callback.
 */
package com.valbevel.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valbevel.base.activity.BaseActivity;
import com.valbevel.im.chat.R;

import java.util.Arrays;

import cn.valbevel.im.databinding.ActivityGroupContactBinding;
import unnamed.MessageStore;

/**
 * A group chat's settings: its join requests, its history search, and clearing its history, which closes the screen
 * with RESULT_OK and "isClearHistory" once the server has cleared it.
 */
public class GroupChatSettingActivity extends BaseActivity<ActivityGroupContactBinding> {
    private String chatId;
    private BaseQuickAdapter<String, BaseViewHolder> adapter;

    public static Intent getStartIntent(Context context, String chatId, String chatName, String chatAvatar) {
        return new Intent(context, GroupChatSettingActivity.class).putExtra("chatId", chatId)
                .putExtra("chatName", chatName).putExtra("chatAvatar", chatAvatar);
    }

    @Override
    public void initView() {
        chatId = getIntent().getStringExtra("chatId");
        setTitle(getIntent().getStringExtra("chatName"));
        // The order of these strings fixes the positions that onEvent checks: 0 is join requests,
        // 1 is clear history, 2 is history search.
        adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.dialog_base_item_action,
                Arrays.asList(getString(R.string.chat_group_apply_list), getString(R.string.chat_manage_clear),
                getString(R.string.chat_history_search_title))) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, String item) {
                holder.setText(R.id.tv_text, item);
            }
        };
        mBinding.rv.setAdapter(adapter);
    }

    @Override
    public void onEvent() {
        adapter.setOnItemClickListener((a, view, position) -> {
            if (position == 0) {
                // This group's join requests open with type 0.
                GroupApplyListActivity.start(this, chatId, 0);
                return;
            }
            if (position == 2) {
                // History search opens as a group chat that is not disabled and not the file
                // helper, with senders shown.
                TextMsgHistoryActivity.start(this, chatId, getIntent().getStringExtra("chatAvatar"), true, false, false, true);
                return;
            }
            // Position 1, and any position not matched above, clears the history. The screen stays
            // open until the callback runs and then closes.
            MessageStore.getInstance().clearGroupMessages(chatId, () -> {
                setResult(RESULT_OK, new Intent().putExtra("isClearHistory", true));
                finish();
            });
        });
    }
}
