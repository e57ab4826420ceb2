/*
 * Shows the other side of a one-to-one chat using only the intent extras, and offers two actions.
 * The title-bar text opens the text history search. The button clears the chat's messages through
 * MessageStore and closes with RESULT_OK when that completes.
 */
package com.valbevel.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valbevel.base.activity.BaseActivity;
import com.valbevel.base.databinding.ActivitySimpleDetailBinding;
import com.valbevel.im.chat.R;

import unnamed.ImageLoader;
import unnamed.MessageStore;

/** A one-to-one chat's settings: whom it is with; clearing its history returns RESULT_OK. */
public class SingleChatManageActivity extends BaseActivity<ActivitySimpleDetailBinding> {
    public static Intent newIntent(Context context, String chatId, String chatName, String chatAvatar,
                                   boolean isDisabled, boolean isFileHelper) {
        return new Intent(context, SingleChatManageActivity.class).putExtra("chatId", chatId)
                .putExtra("chatName", chatName).putExtra("chatAvatar", chatAvatar)
                .putExtra("isDisabled", isDisabled).putExtra("isFileHelper", isFileHelper);
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.chat_manage_title));
        mBinding.tvName.setText(getIntent().getStringExtra("chatName"));
        // The info line formats the chat id into contact_detail_info.
        mBinding.tvInfo.setText(getString(R.string.contact_detail_info, getIntent().getStringExtra("chatId")));
        ImageLoader.getInstance().load(getIntent().getStringExtra("chatAvatar"))
                .placeholder(R.drawable.ic_row_placeholder).circleCrop(true).into(mBinding.ivAvatar);
        mBinding.btAction.setVisibility(View.VISIBLE);
        mBinding.btAction.setText(R.string.chat_manage_clear);
        showRightTv(true);
        setRightTvText(getString(R.string.chat_history_search_title));
    }

    @Override
    public void onEvent() {
        Intent intent = getIntent();
        boolean isFileHelper = intent.getBooleanExtra("isFileHelper", false);
        // History opens as a non-group chat, passing the disabled flag and the file-helper flag
        // through; senders are shown except in the file-helper chat.
        click(mTvRightSubTitle, v -> TextMsgHistoryActivity.start(this, intent.getStringExtra("chatId"), intent.getStringExtra("chatAvatar"),
                false, intent.getBooleanExtra("isDisabled", false), isFileHelper, !isFileHelper));
        click(mBinding.btAction, v -> {
            showLoadingDialog("");
            // The loading dialog stays up until the clear callback runs; the callback then hides
            // it and closes with RESULT_OK.
            MessageStore.getInstance().clearSingleMessages(getIntent().getStringExtra("chatId"), () -> {
                hideDialog();
                setResult(RESULT_OK);
                finish();
            });
        });
    }
}
