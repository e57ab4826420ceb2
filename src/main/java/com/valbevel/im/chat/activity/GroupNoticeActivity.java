/*
 * Edits and publishes a group notice. initView fills the editor from noticeJson when one is
 * passed, and the title-bar action calls publish. publish shows a loading dialog and sends the
 * content, the pin flag and noticeId through MessageStore. On success it broadcasts the change
 * before closing; on failure the screen stays open with the text kept.
 */
package com.valbevel.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.valbevel.base.activity.BaseActivity;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.databinding.ActivityGroupNoticeBinding;
import com.valbevel.imsdk.db.greendao.GroupEntity;

import unnamed.ActionCallback;
import unnamed.ErrorCodes;
import unnamed.GsonHolder;
import unnamed.MessageStore;
import unnamed.ToastHelper;

/**
 * The notice editor: writes a new notice (empty noticeId) or changes the one given as JSON, with
 * its pinned flag; publishing sends it to the server, posts "updateGroupNotice" and closes.
 */
public class GroupNoticeActivity extends BaseActivity<ActivityGroupNoticeBinding> {
    private String chatId;
    /**
     * Passed unchanged to saveGroupNotice, so an edit targets the same notice it was opened with.
     */
    private String noticeId;

    public static void start(Context context, String chatId, int groupRole, String noticeJson, String noticeId) {
        Intent intent = new Intent(context, GroupNoticeActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("groupRole", groupRole);
        intent.putExtra("noticeJson", noticeJson);
        intent.putExtra("noticeId", noticeId);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        chatId = getIntent().getStringExtra("chatId");
        noticeId = getIntent().getStringExtra("noticeId");
        setTitle(getString(R.string.group_notice));
        showRightTv(true);
        setRightTvText(getString(R.string.group_notice_publish));
        // Gson returns null for a null JSON string, so with no noticeJson the editor starts empty
        // and unpinned.
        GroupEntity.GroupNoticeDTO notice = GsonHolder.getGson().fromJson(getIntent().getStringExtra("noticeJson"), GroupEntity.GroupNoticeDTO.class);
        if (notice != null) {
            mBinding.etContent.setText(notice.getContent());
            // Only a topStatus of 1 checks the pin box.
            mBinding.cbTop.setChecked(notice.getTopStatus() == 1);
        }
    }

    @Override
    public void onEvent() {
        click(mTvRightSubTitle, this::publish);
    }

    private void publish(View view) {
        showLoadingDialog("");
        // The content is trimmed before sending, and the pin box maps to 1 or 0.
        MessageStore.getInstance().saveGroupNotice(chatId, noticeId, mBinding.etContent.getText().toString().trim(),
                mBinding.cbTop.isChecked() ? 1 : 0, new ActionCallback() {
            @Override
            public void onSuccess() {
                // Both outcomes hide the loading dialog that publish opened.
                hideDialog();
                LiveEventBus.get("updateGroupNotice").post(true);
                finish();
            }

            @Override
            public void onFail(int code, String msg) {
                hideDialog();
                ToastHelper.showText(ErrorCodes.getInstance().getMessage(code, msg));
            }
        });
    }
}
