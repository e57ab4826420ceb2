/*
 * Lists a group's notices page by page through GroupNoticeListApi and lets members with a nonzero
 * group role add, edit or delete them. Pull-to-refresh resets pageNumber to 1 and load-more
 * increments it. loadList reads that shared pageNumber to decide whether to replace or append
 * rows. Tapping an item's area, edit or delete view first refetches that notice through
 * MessageStore, so the action runs only if the notice still exists; a deleted notice triggers a
 * refresh instead. Deletes here or in GroupNoticeDetailActivity post updateGroupNotice, which this
 * screen observes to auto-refresh.
 */
package com.valbevel.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valbevel.base.activity.BaseActivity;
import com.valbevel.base.http.HttpData;
import com.valbevel.base.view.custom.xdivider.builder.XLinearBuilder;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.adapter.GroupNoticeListAdapter;
import com.valbevel.im.chat.api.GroupNoticeListApi;
import com.valbevel.im.chat.databinding.ActivityGroupNoticeListBinding;
import com.valbevel.imsdk.db.greendao.GroupEntity;

import java.util.function.Function;

import unnamed.ActionCallback;
import unnamed.ErrorCodes;
import unnamed.GroupNoticeCallback;
import unnamed.GsonHolder;
import unnamed.HttpCallback;
import unnamed.HttpHelper;
import unnamed.EmptyHttpListener;
import com.jeremyliao.liveeventbus.LiveEventBus;
import unnamed.MessageStore;
import unnamed.RtlUtils;
import unnamed.ToastHelper;
import unnamed.UserSettings;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

public class GroupNoticeListActivity extends BaseActivity<ActivityGroupNoticeListBinding> {
  public String chatId;
  public int groupRole;
  public boolean isAdmin;
  public boolean isRtl;
  public ImageView backView;
  public TextView titleView;
  public TextView rightView;
  public View emptyView;
  public GroupNoticeListAdapter adapter;
  /**
   * The page index is 1-based; page 1 means the next load replaces the list instead of appending.
   */
  public int pageNumber = 1;
  public int pageSize = 25;

  public static void start(Context context, String chatId, int groupRole) {
    Intent intent = new Intent(context, GroupNoticeListActivity.class);
    intent.putExtra("chatId", chatId);
    intent.putExtra("groupRole", groupRole);
    context.startActivity(intent);
  }

  @Override
  public void initView() {
    chatId = getIntent().getStringExtra("chatId");
    groupRole = getIntent().getIntExtra("groupRole", 0);
    // Any nonzero role counts as admin, which controls the send button and the adapter's item
    // actions.
    isAdmin = groupRole != 0 ;
    initHeader();
    initAdapter();
    loadList();
  }

  @Override
  public void onEvent() {
    click(backView, this::onBackClick);
    click(rightView, this::onAddClick);

    // Both callbacks change pageNumber before loadList reads it, so the assignment must stay
    // before the call.
    mBinding.srl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
      @Override
      public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        pageNumber = 1;
        GroupNoticeListActivity.this.loadList();
      }

      @Override
      public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        pageNumber++;
        GroupNoticeListActivity.this.loadList();
      }
    });

    // The observer is bound to this activity's lifecycle. Any post, true or not, calls
    // autoRefresh, which runs onRefresh and reloads page 1.
    LiveEventBus
        .get("updateGroupNotice", Boolean.class)
        .observe(this, new Observer<Boolean>() {
      @Override
      public void onChanged(@Nullable Boolean refresh) {
        mBinding.srl.autoRefresh();
      }
    });
  }

  private void onBackClick(View view) {
    finish();
  }

  private void onAddClick(View view) {
    openEditor(null);
  }

  public final void initHeader() {
    backView = mBinding.getRoot().findViewById(R.id.header_left_back_iv);
    titleView = mBinding.getRoot().findViewById(R.id.header_title_tv);
    rightView = mBinding.getRoot().findViewById(R.id.header_right_tv);
    titleView.setText(getString(R.string.group_notice));
    // Only admins see the send button, which opens an empty editor.
    rightView.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
    rightView.setText(R.string.chat_new_group_send);
    rightView.setEnabled(true);
    // isRtl is set here so that initAdapter, called right after, can pass it to the adapter.
    isRtl = RtlUtils.isRtl(this);
  }

  public final void initAdapter() {
    adapter = new GroupNoticeListAdapter(isRtl, isAdmin);
    mBinding.rv.setAdapter(adapter);
    // Rows are separated by 10-unit transparent spacing.
    mBinding.rv.addItemDecoration(new XLinearBuilder(this).setSpacing(10.0F).setColor(Color.TRANSPARENT).build());
    adapter.setOnItemChildClickListener((baseQuickAdapter, view, position) -> onItemChildClick(baseQuickAdapter, view, position));
    // The view is inflated without a parent because the adapter hosts it as its empty view.
    emptyView = LayoutInflater.from(this).inflate(R.layout.layout_chat_hist_no_data, null);
    ((TextView) emptyView.findViewById(R.id.no_data_tv)).setText(StringUtils.getString(R.string.chat_group_notice_list_empty_layout));
    adapter.setEmptyView(emptyView);
  }

  /**
   * getItemOrNull returns null for positions that no longer exist after the list changed, so the
   * tap is ignored.
   */
  private void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
    GroupEntity.GroupNoticeDTO item = adapter.getItemOrNull(position);
    if (item == null) {
      return;
    }
    if (view.getId() == R.id.bt_modify) {
      // The edit path passes the freshly fetched notice to the editor, not the row item.
      fetchNoticeThen(item, this::editNotice);
    } else if (view.getId() == R.id.bt_delete) {
      // View and delete act on the row item; the fetched detail only confirms that the notice
      // still exists.
      fetchNoticeThen(item, detail -> confirmDelete(item, detail));
    } else if (view.getId() == R.id.area) {
      fetchNoticeThen(item, detail -> viewNotice(item, detail));
    }
  }

  /**
   * Returns null only to fit the Function with a Void result that fetchNoticeThen expects.
   */
  private Void viewNotice(GroupEntity.GroupNoticeDTO item, GroupEntity.GroupNoticeDTO detail) {
    openDetail(item);
    return null;
  }

  private Void editNotice(GroupEntity.GroupNoticeDTO item) {
    openEditor(item);
    return null;
  }

  private Void confirmDelete(GroupEntity.GroupNoticeDTO item, GroupEntity.GroupNoticeDTO detail) {
    deleteNotice(item);
    return null;
  }

  /**
   * A null item means a new notice, so the editor gets empty JSON and id strings.
   */
  public final void openEditor(GroupEntity.GroupNoticeDTO item) {
    if (item == null) {
      GroupNoticeActivity.start(this, chatId, groupRole, "", "");
      return;
    }
    String json = GsonHolder.getGson().toJson(item);
    GroupNoticeActivity.start(this, chatId, groupRole, json, item.getNoticeId());
  }

  public final void openDetail(GroupEntity.GroupNoticeDTO item) {
    if (item == null) {
      return;
    }
    GroupNoticeDetailActivity.start(this, chatId, item.getNoticeId(), groupRole);
  }

  /**
   * Shows a loading dialog, fetches the notice by id and hands the result to callback on success;
   * on failure the callback is never called.
   */
  public final void fetchNoticeThen(GroupEntity.GroupNoticeDTO item, Function<GroupEntity.GroupNoticeDTO, Void> callback) {
    showLoadingDialog("");
    MessageStore.getInstance().getGroupNotice(chatId, item.getNoticeId(), new GroupNoticeCallback() {
      @Override
      public void onSuccess(GroupEntity.GroupNoticeDTO data) {
        hideDialog();
        callback.apply(data);
      }

      @Override
      public void onFail(int errCode, String errMsg) {
        hideDialog();
        // The notice has already been deleted
        if (41034 == errCode) {
          ToastHelper.showRes(R.string.chat_group_notice_tips_delete);
          mBinding.srl.autoRefresh();
        } else {
          ToastHelper.showText(ErrorCodes.getInstance().getMessage(errCode, errMsg));
        }
      }
    });
  }

  /**
   * On success the row is not removed locally; the list reloads through its own updateGroupNotice
   * observer.
   */
  public final void deleteNotice(GroupEntity.GroupNoticeDTO item) {
    if (item == null) {
      return;
    }
    showLoadingDialog("");
    MessageStore.getInstance().deleteGroupNotice(chatId, item.getNoticeId(), new ActionCallback() {
      @Override
      public void onSuccess() {
        hideDialog();
        ToastHelper.showText(getString(R.string.publish_delete_success));
        LiveEventBus.get("updateGroupNotice").post(true);
      }

      @Override
      public void onFail(int errCode, String errMsg) {
        hideDialog();
        ToastHelper.showText(ErrorCodes.getInstance().getMessage(errCode, errMsg));
      }
    });
  }

  /**
   * Sends the group id, the current user's uid and the paging fields. A response without data
   * leaves the list and the refresh state untouched.
   */
  public final void loadList() {
    HttpHelper.request(this, new GroupNoticeListApi()
        .setGroupId(this.chatId)
        .setUserUid(UserSettings.getInstance().getUserInfo().getUserUid())
        .setPageNumber(this.pageNumber)
        .setPageSize(this.pageSize), new HttpCallback<HttpData<GroupNoticeListApi.Result>>(new EmptyHttpListener<>()) {
      @Override
      public void onSucceed(HttpData<GroupNoticeListApi.Result> data) {
        if (data.getData() != null) {
          if (GroupNoticeListActivity.this.pageNumber == 1) {
            GroupNoticeListActivity.this.adapter.setList(data.getData().getRows());
          } else {
            GroupNoticeListActivity.this.adapter.addData(data.getData().getRows());
            // Appended rows need their decorations recomputed so the spacing also applies to the
            // new items.
            mBinding.rv.invalidateItemDecorations();
          }
          mBinding.srl.finishRefresh();
          // Whether the loaded pages already cover the total count
          if (GroupNoticeListActivity.this.pageNumber * GroupNoticeListActivity.this.pageSize > data.getData().getTotal()) {
            mBinding.srl.finishLoadMoreWithNoMoreData();
          } else {
            mBinding.srl.finishLoadMore();
          }
        }
      }
    });
  }
}
