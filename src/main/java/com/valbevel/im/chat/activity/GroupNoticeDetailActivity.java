/*
 * Shows one group notice, fetched by the chat and notice ids passed in the intent, and lets
 * members with a nonzero group role edit or delete it. initView reads the extras, sets up the
 * header and buttons, then loads the notice. renderNotice and the edit and delete actions all read
 * the loaded notice from the notice field. Edit hands the notice to GroupNoticeActivity as JSON. A
 * successful delete posts the updateGroupNotice event, which the list screen observes to refresh,
 * and then closes this screen.
 */
package com.valbevel.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.TimeUtils;
import com.valbevel.base.activity.BaseActivity;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.databinding.ActivityGroupNoticeDetailBinding;
import com.valbevel.imsdk.db.greendao.GroupEntity;

import java.text.SimpleDateFormat;

import unnamed.ActionCallback;
import unnamed.ErrorCodes;
import unnamed.GroupNoticeCallback;
import unnamed.GsonHolder;
import unnamed.ImageLoader;
import com.jeremyliao.liveeventbus.LiveEventBus;
import unnamed.MessageStore;
import unnamed.NoticeTextUtils;
import unnamed.RtlUtils;
import unnamed.ToastHelper;

public class GroupNoticeDetailActivity extends BaseActivity<ActivityGroupNoticeDetailBinding> {
  public String chatId;
  public String noticeId;
  public int groupRole;
  public boolean isAdmin;
  public GroupEntity.GroupNoticeDTO notice;
  public boolean isRtl;

  @Override
  public void initView() {
    chatId = getIntent().getStringExtra("chatId");
    noticeId = getIntent().getStringExtra("noticeId");
    groupRole = getIntent().getIntExtra("groupRole", 0);
    // Any nonzero role counts as admin; the default 0 also applies when the extra is missing.
    isAdmin = groupRole != 0 ;
    bindViews();
    loadNotice();
  }

  @Override
  public void onEvent() {
    click(mBinding.btModify, this::onModifyClick);
    click(mBinding.btDelete, this::onDeleteClick);
  }

  public final void bindViews() {
    setTitle(getString(R.string.group_notice));
    // INVISIBLE rather than GONE keeps the buttons' space in the layout for non-admins.
    mBinding.btModify.setVisibility(isAdmin ? View.VISIBLE : View.INVISIBLE);
    mBinding.btDelete.setVisibility(isAdmin ? View.VISIBLE : View.INVISIBLE);
    isRtl = RtlUtils.isRtl(this);
    // The pinned badge uses a mirrored background in right-to-left layouts.
    if (isRtl) {
      mBinding.tvTop.setBackgroundResource(R.drawable.bg_item_ac_group_notice_list_rv_top_rtl);
    } else {
      mBinding.tvTop.setBackgroundResource(R.drawable.bg_item_ac_group_notice_list_rv_top);
    }
  }

  /**
   * A loading dialog shows until the store answers. On success the result is stored before
   * rendering. On failure the view is rendered with whatever notice already holds, which is null
   * on the first load and so gives blank fields, and the error is toasted.
   */
  public final void loadNotice() {
    showLoadingDialog("");
    MessageStore.getInstance().getGroupNotice(chatId, noticeId, new GroupNoticeCallback() {
      @Override
      public void onSuccess(GroupEntity.GroupNoticeDTO data) {
        hideDialog();
        notice = data;
        renderNotice();
      }

      @Override
      public void onFail(int errCode, String errMsg) {
        hideDialog();
        renderNotice();
        ToastHelper.showText(ErrorCodes.getInstance().getMessage(errCode, errMsg));
      }
    });
  }

  /**
   * Name and time become empty and the pinned badge is hidden when notice is null; the avatar then
   * loads an empty path and falls back to the default image.
   */
  public final void renderNotice() {
    mBinding.tvName.setText(notice == null ? "" : notice.getNoticeCreateNickName());
    mBinding.tvContent.setText(NoticeTextUtils.format(notice));
    // createTime is read as epoch milliseconds and shown as year/month/day with 24-hour time.
    mBinding.tvTime.setText(notice == null ? "" : TimeUtils.millis2String(notice.getCreateTime(), new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")));
    // The pinned badge shows only when topStatus is exactly 1.
    mBinding.tvTop.setVisibility(notice != null && notice.getTopStatus() == 1 ? View.VISIBLE : View.GONE);
    ImageLoader.getInstance()
        .load(notice != null ? notice.getUserHeader() : "")
        .placeholder(R.mipmap.default_avatar)
        .error(R.mipmap.default_avatar)
        .circleCrop(true)
        .into(mBinding.ivAvatar);
  }

  private void onModifyClick(View view) {
    modifyNotice();
  }

  /**
   * Does nothing until the notice has loaded; the editor receives the whole notice serialized by
   * the shared Gson plus its id.
   */
  public final void modifyNotice() {
    if (notice == null) {
      return;
    }
    String json = GsonHolder.getGson().toJson(notice);
    GroupNoticeActivity.start(this, chatId, groupRole, json, notice.getNoticeId());
  }

  private void onDeleteClick(View view) {
    deleteNotice();
  }

  /**
   * Requires a loaded notice, while the request itself is keyed by the noticeId extra.
   */
  public final void deleteNotice() {
    if (notice == null) {
      return;
    }
    showLoadingDialog("");
    MessageStore.getInstance().deleteGroupNotice(chatId, noticeId, new ActionCallback() {
      @Override
      public void onSuccess() {
        hideDialog();
        ToastHelper.showText(getString(R.string.publish_delete_success));
        // Tells observers such as GroupNoticeListActivity to refresh before this screen closes.
        LiveEventBus.get("updateGroupNotice").post(true);
        finish();
      }

      @Override
      public void onFail(int errCode, String errMsg) {
        hideDialog();
        ToastHelper.showText(ErrorCodes.getInstance().getMessage(errCode, errMsg));
      }
    });
  }

  /**
   * groupRole decides whether edit and delete are offered on the opened screen.
   */
  public static void start(Context context, String chatId, String noticeId, int groupRole) {
    Intent intent = new Intent(context, GroupNoticeDetailActivity.class);
    intent.putExtra("chatId", chatId);
    intent.putExtra("noticeId", noticeId);
    intent.putExtra("groupRole", groupRole);
    context.startActivity(intent);
  }
}
