/*
 * Shows a paged list of group join requests for the current user, optionally limited to one group,
 * and lets the user agree to or refuse requests one at a time or in bulk. initView reads the
 * arguments and builds the adapter. It then clears unread state for the first conversation with
 * dialog type 5, sends a read receipt for that conversation's last message, and loads page 1.
 * Loaded pages flow fetchApplyList → handleListResult → fillGroupNames → adapter, and decisions
 * flow showVerifyConfirm → sendVerify → VerifyResultDeserializer → updateVerifyResults.
 * initListener dereferences adapter, so initView must run first, and selectAll is shared between
 * the header checkbox and the adapter's select-all callback.
 */
package com.valbevel.im.chat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valbevel.base.fragment.BaseFragment;
import com.valbevel.base.http.HttpData;
import com.valbevel.base.http.HttpExceptionHandler;
import com.valbevel.base.view.custom.CustomPopup;
import com.valbevel.base.view.custom.RecycleViewDivider;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.adapter.GroupApplyAdapter;
import com.valbevel.im.chat.api.GroupApplyListApi;
import com.valbevel.im.chat.api.GroupApplyListByUserIdApi;
import com.valbevel.im.chat.api.GroupApplyVerifyApi;
import com.valbevel.im.chat.databinding.FragmentGroupAidAllBinding;
import com.valbevel.imsdk.contact.db.ContactDaoManager;
import com.valbevel.imsdk.db.greendao.GroupEntity;
import com.valbevel.imsdk.db.greendao.ConversationEntity;
import com.valbevel.imsdk.netty.model.MsgBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ConversationManager;
import unnamed.HttpHelper;
import unnamed.IntentRouter;
import unnamed.MessageCache;
import unnamed.MessageStore;
import unnamed.PopupBuilder;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import unnamed.EmptyHttpListener;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import unnamed.HttpCallback;
import unnamed.MessageCallback;
import unnamed.UserSettings;
import unnamed.ToastHelper;

public class GroupApplyListFragment extends BaseFragment<FragmentGroupAidAllBinding> {
    /**
     * Null or empty means requests are not limited to one group; the adapter only receives whether
     * it is non-empty.
     */
    public String groupId;
    /**
     * type 1 hides the bulk bar and requests with beStatus true. pageNumber is the next page to
     * request: it starts at 1, refresh resets it, and only handleListResult advances it.
     */
    public int type, pageSize = 15, pageNumber = 1;
    public GroupApplyAdapter adapter;
    /**
     * Read once when the fragment is constructed; it may be null, so the database lookups
     * substitute an empty string.
     */
    public String userUid = UserSettings.getInstance().getUserInfo().getUserUid();
    /**
     * Mirrors the header checkbox; both toggleSelectAll and the adapter's select-all listener
     * write it.
     */
    public boolean selectAll;
    /**
     * Stays null when no conversation of dialog type 5 exists, in which case no unread clearing or
     * read receipt happens.
     */
    public ConversationEntity conversation = null;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_group_aid_all;
    }

    @Override
    public void initListener() {
        setClickListener(binding.checkboxLl, this::onCheckboxClick);
        setClickListener(binding.refuseBtn, this::onRefuseClick);
        setClickListener(binding.agreeBtn, this::onAgreeClick);
        // A single-row agree or refuse is wrapped in a one-element list so that it uses the same
        // confirm path as the bulk buttons.
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position) {
                if (view.getId() == R.id.checkBox || view.getId() == R.id.item_group_apply_root) {
                    adapter.toggleSelect(position);
                } else if (view.getId() == R.id.agree_btn) {
                    List<GroupApplyListApi.Result.RecordsBean> selected = new ArrayList<>();
                    selected.add(adapter.getItem(position));
                    showVerifyConfirm(true, selected);
                } else if (view.getId() == R.id.refuse_btn) {
                    List<GroupApplyListApi.Result.RecordsBean> selected = new ArrayList<>();
                    selected.add(adapter.getItem(position));
                    showVerifyConfirm(false, selected);
                } else if (view.getId() == R.id.avatar) {
                    // The target activity is resolved by class name; the row's beInviteUserId is
                    // passed as the "userId" extra.
                    Intent intent = IntentRouter.createIntent("com.valbevel.imsdk.contact.activity.ContactDetailActivity");
                    String userId = adapter.getItem(position).getBeInviteUserId();
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                }
            }
        });
        binding.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to page 1 makes handleListResult replace the rows instead of appending
                // them.
                pageNumber = 1;
                fetchApplyList();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Requests whatever pageNumber the last successful handleListResult left, so a
                // failed load-more retries the same page.
                fetchApplyList();
            }
        });
        adapter.setOnSelectAllListener(new GroupApplyAdapter.OnSelectAllListener() {
            @Override
            public void onSelectAllChanged(boolean isSelectAll) {
                selectAll = isSelectAll;
                if (selectAll) {
                    binding.checkBox.setBackgroundResource(R.drawable.ic_checkbox_checked);
                } else {
                    binding.checkBox.setBackgroundResource(R.drawable.ic_check_box_uncheck);
                }
            }
        });
    }

    /**
     * Arguments survive recreation of the fragment. A missing "type" is read back as 1 in
     * initView.
     */
    public static GroupApplyListFragment newInstance(String groupId, int type) {
        Bundle args = new Bundle();
        GroupApplyListFragment fragment = new GroupApplyListFragment();
        args.putInt("type", type);
        args.putString("groupId", groupId);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Both indicators are stopped because either refresh or load-more may have started the
     * request.
     */
    public final void finishRefresh() {
        binding.refreshLayout.finishRefresh();
        binding.refreshLayout.finishLoadMore();
    }
    @Override
    public void initView() {
        // getArguments is assumed non-null, which holds when the fragment is created through
        // newInstance.
        groupId = getArguments().getString("groupId");
        type = getArguments().getInt("type", 1);
        adapter = new GroupApplyAdapter(R.layout.item_group_aid, type, !TextUtils.isEmpty(groupId));
        binding.rv.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, R.drawable.divider_chat, true));
        binding.rv.setAdapter(adapter);

        // The view is inflated without a parent, and its "no data" text is hidden, so an empty
        // list shows the layout without that text.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_hist_no_data, null);
        TextView textView = emptyView.findViewById(R.id.no_data_tv);
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
        adapter.setEmptyView(emptyView);
        // The bulk bar starts hidden for type 1, and handleListResult never shows it again for
        // that type.
        if (type == 1) {
            binding.bottomLl.setVisibility(View.GONE);
            binding.divider.setVisibility(View.GONE);
        }
        // The break keeps the first matching conversation in the order the manager returns them.
        List<ConversationEntity> list = ConversationManager.getInstance().getConversations(userUid == null ? "" : userUid);
        for (ConversationEntity item : list) {
            if (item.getDialogType() == 5) {
                conversation = item;
                break;
            }
        }
        MsgBean lastMsg = null;
        if (conversation != null) {
            MessageStore.getInstance().clearUnread(conversation.getPeerUid());
            lastMsg = MessageCache.getInstance().getLastMessage(conversation.getPeerUid());
        }
        // A receipt is only sent when a last message exists, which also guarantees that
        // conversation is non-null inside sendReadReceipt.
        if (lastMsg != null)
            sendReadReceipt(lastMsg.getsMsgId());
        fetchApplyList();
    }

    private void onRefuseClick(View view) {
        verifySelected(false);
    }

    private void onAgreeClick(View view) {
        verifySelected(true);
    }

    private void onCheckboxClick(View view) {
        toggleSelectAll();
    }

    /**
     * Flips the shared flag and pushes it to the adapter; for example, going from false to true
     * sets the checked icon and selects every row.
     */
    public final void toggleSelectAll() {
        selectAll = !selectAll;
        if (selectAll) {
            binding.checkBox.setBackgroundResource(R.drawable.ic_checkbox_checked);
            adapter.selectAll();
        } else {
            binding.checkBox.setBackgroundResource(R.drawable.ic_check_box_uncheck);
            adapter.unselectAll();
        }
    }

    /**
     * Requires conversation to be non-null. The outcome is ignored either way, so a failed receipt
     * is silent.
     */
    public final void sendReadReceipt(String sMsgId) {
        MessageStore.getInstance().markRead(sMsgId, conversation.getPeerUid(), new MessageCallback() {
            @Override
            public void onSuccess() {
                /* noop */
            }

            @Override
            public void onFail(int err, String msg) {
                /* noop */
            }
        });
    }

    /**
     * Always passes true to fill group names. beStatus is true only for type 1, and the page is
     * taken from the current pageNumber.
     */
    public final void fetchApplyList() {
        HttpHelper.request(this,
            new GroupApplyListByUserIdApi()
                .setUserUid(userUid)
                .setBeStatus(type == 1)
                .setGroupId(groupId)
                .setPageNumber(pageNumber)
                .setPageSize(pageSize),
                new HttpCallback<HttpData<GroupApplyListApi.Result>>(new EmptyHttpListener<>()) {
                    @Override
                    public void onFail(Exception e) {
                        // pageNumber is left unchanged on failure, so the list and paging stay as
                        // they were.
                        HttpExceptionHandler.resolveException(e);
                        finishRefresh();
                    }

                    @Override
                    public void onSucceed(HttpData<GroupApplyListApi.Result> data) {
                        // A null payload stops here after the indicators finish, so
                        // handleListResult and fillGroupNames only see a non-null getData().
                        if (data.getData() == null) {
                            finishRefresh();
                            return;
                        }
                        handleListResult(data, true);
                    }
                });
    }

    /**
     * A true verify agrees and a false one refuses. On failure only the exception handler runs,
     * and the selection is kept.
     */
    public final void sendVerify(boolean verify, List<GroupApplyVerifyApi.MemReq> memReqParams) {
        HttpHelper.request(this,
                new GroupApplyVerifyApi()
                        .setVerfiyStatus(verify)
                        .setVerfiyUserId(userUid)
                        .setMemreqParams(memReqParams),
                new HttpCallback<HttpData<JsonElement>>(new EmptyHttpListener<>()) {
                    @Override
                    public void onFail(Exception e) {
                        HttpExceptionHandler.resolveException(e);
                    }

                    @Override
                    public void onSucceed(HttpData<JsonElement> data) {
                        // A null payload is reported as a failed operation and no rows change.
                        if (data.getData() == null) {
                            ToastHelper.showText(getResString(R.string.common_operate_fail));
                        } else {
                            // A custom deserializer is needed because each result object carries
                            // the request uuid as a key rather than as a named field.
                            GsonBuilder builder = new GsonBuilder();
                            builder.registerTypeAdapter(GroupApplyVerifyApi.Result.class, new VerifyResultDeserializer());
                            Gson gson = builder.create();
                            Type verifyResultType = new TypeToken<ArrayList< GroupApplyVerifyApi.Result >>(){}.getType();
                            List<GroupApplyVerifyApi.Result> results = gson.fromJson(data.getData(), verifyResultType);
                            updateVerifyResults(results);
                        }
                    }
                });
    }

    /**
     * The popup cannot be dismissed by touching outside it. The request is built and sent only
     * after confirm, with one MemReq of groupId and memreqUuid per record.
     */
    public final void showVerifyConfirm(boolean verify, List<GroupApplyListApi.Result.RecordsBean> records) {
        CustomPopup customPopup = new CustomPopup(getActivity(), "", getResources().getString(verify ? R.string.group_apply_agree_pop_content : R.string.group_apply_refuse_pop_content));
        PopupBuilder.Builder builder = new PopupBuilder.Builder(getActivity());
        builder.dismissOnTouchOutside(false).asCustom(customPopup).show();
        customPopup.setOnConfirmClickListener(new CustomPopup.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                List<GroupApplyVerifyApi.MemReq> memReqParams = new ArrayList<>();
                for (GroupApplyListApi.Result.RecordsBean record : records) {
                    memReqParams.add(new GroupApplyVerifyApi.MemReq(record.getGroupId(), record.getMemreqUuid()));
                }
                sendVerify(verify, memReqParams);
            }
        });
    }

    public final void verifySelected(boolean verify) {
        List<GroupApplyListApi.Result.RecordsBean> selected = adapter.getSelectedList();
        // An empty or null selection shows a toast instead of opening the popup.
        if (selected == null || selected.isEmpty()) {
            ToastHelper.showRes(R.string.multi_mode_no_data_select);
        } else {
            showVerifyConfirm(verify, selected);
        }
    }

    /**
     * Rows are indexed by memreqUuid; if two rows share a uuid, the later one wins. Only results
     * whose flag is true change a row, and for each of those the row's beStatus becomes the parsed
     * integer and the row is redrawn.
     */
    public final void updateVerifyResults(List<GroupApplyVerifyApi.Result> results) {
        List<GroupApplyListApi.Result.RecordsBean> list = adapter.getData();
        Map<Object, GroupApplyListApi.Result.RecordsBean> resultsBeanMap = new HashMap<>();
        for (GroupApplyListApi.Result.RecordsBean bean : list) {
            resultsBeanMap.put(bean.getMemreqUuid(), bean);
        }
        for (GroupApplyVerifyApi.Result result : results) {
            GroupApplyListApi.Result.RecordsBean bean = resultsBeanMap.get(result.getMemreqUuid());
            // A request no longer among the rows (the list was refreshed meanwhile) is skipped.
            if (bean != null && result.isResult()) {
                // The position is taken before the status changes; for example, if row A is at
                // index 0 and the result is {beStatus "2", A true}, index 0 is redrawn with status
                // 2 and other rows stay as they were.
                int position = adapter.getItemPosition(bean);
                bean.setBeStatus(Integer.parseInt(result.getBeStatus()));
                adapter.notifyItemChanged(position);
            }
        }
        // The selection is cleared even when no result matched a row.
        adapter.unselectAll();
    }

    /**
     * Requires data.getData() to be non-null. A group found in the local database replaces the
     * server's group name; otherwise the server name is kept.
     */
    public final void fillGroupNames(HttpData<GroupApplyListApi.Result> data, boolean fillGroupName) {
        if (fillGroupName && data.getData().getRecords() != null) {
            for (GroupApplyListApi.Result.RecordsBean bean : data.getData().getRecords()) {
                GroupEntity entity = ContactDaoManager.getInstance().getGroup(userUid == null ? "" : userUid, bean.getGroupId());
                bean.setGroupName(entity == null ? bean.getGroupName() : entity.getGroupName());
            }
        }
    }

    /**
     * Page 1 replaces the adapter rows and later pages append to them. The caller has already
     * rejected a null payload, which the total check at the end relies on.
     */
    public final void handleListResult(HttpData<GroupApplyListApi.Result> data, boolean fill) {
        if (pageNumber == 1) {
            if (data.getData() == null) {
                /* noop */
            } else {
                fillGroupNames(data, fill);
                adapter.setList(data.getData().getRecords());
                // An empty first page hides the bulk agree and refuse bar, since there is nothing
                // to select; a later page with records shows it again (never for type 1).
                if (data.getData().getRecords() == null || data.getData().getRecords().isEmpty()) {
                    binding.bottomLl.setVisibility(View.GONE);
                    binding.divider.setVisibility(View.GONE);
                } else if (type != 1) {
                    binding.bottomLl.setVisibility(View.VISIBLE);
                    binding.divider.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (data.getData() == null) {
                /* noop */
            } else {
                fillGroupNames(data, fill);
                adapter.addData(data.getData().getRecords());
            }
        }
        // Paging example with a total of 40: page 1 gives 1*15 < 40, so pageNumber becomes 2; page
        // 2 gives 30 < 40, so it becomes 3; page 3 gives 45 >= 40, so there is no more data and
        // pageNumber stays at 3.
        finishRefresh();
        if (pageNumber * pageSize >= data.getData().getTotal()) {
            binding.refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            pageNumber++;
            binding.refreshLayout.finishLoadMore();
        }
    }

    /**
     * Expects a JSON object in which "beStatus" is optional. Every other key is treated as a uuid,
     * and with several such keys the last one iterated wins; for example,
     * {"beStatus":"2","abc":true} gives status "2", uuid "abc" and result true.
     */
    public class VerifyResultDeserializer implements JsonDeserializer<GroupApplyVerifyApi.Result> {
        @Override
        public GroupApplyVerifyApi.Result deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject jsonObject =  json.getAsJsonObject();
            GroupApplyVerifyApi.Result result = new GroupApplyVerifyApi.Result();
            if (jsonObject.get("beStatus") != null) {
                result.setBeStatus(jsonObject.get("beStatus").getAsString());
            }
            // every key other than "beStatus" is a request uuid mapped to its verify result
            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                if (!entry.getKey().equals("beStatus")) {
                    result.setMemreqUuid(entry.getKey());
                    result.setResult(entry.getValue().getAsBoolean());
                }
            }
            return result;
        }
    }

}
