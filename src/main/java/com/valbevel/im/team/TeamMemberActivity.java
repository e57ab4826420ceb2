/*
 * Shows a team's members in a paged list with pull-to-refresh and load-more, and lets the user
 * remove a member after confirming in a popup. initView reads the team id from the launching
 * intent, builds the adapter, then fetches page 1. The refresh listener resets or advances
 * pageNumber before each fetch, and the fetch callback reads that same field to decide whether to
 * replace or append rows. A successful removal sets infoUpdated and triggers a refresh, and finish
 * then reports RESULT_OK with an "updateInfo" extra to the launcher passed to start, so the caller
 * can reload.
 */
package com.valbevel.im.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;

import cn.valbevel.im.R;
import cn.valbevel.im.databinding.ActivityTeamMemberBinding;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valbevel.base.activity.BaseActivity;
import com.valbevel.base.http.HttpData;
import com.valbevel.base.http.api.TeamKickMemberApi;
import com.valbevel.base.http.api.TeamMemberListApi;
import com.valbevel.base.view.custom.CustomRightBluePopup;
import com.valbevel.base.view.custom.xdivider.builder.XLinearBuilder;
import com.valbevel.im.team.adapter.AcTeamMemberRvAdapter;

import unnamed.HttpHelper;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import unnamed.EmptyHttpListener;
import unnamed.PopupBuilder;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import unnamed.ToastHelper;
import unnamed.HttpCallback;

public class TeamMemberActivity extends BaseActivity<ActivityTeamMemberBinding> {
    private String teamId;

    /**
     * Launches through the caller's result launcher rather than startActivity, so the result set
     * in finish reaches that launcher's callback.
     */
    public static void start(Context context, String teamId, ActivityResultLauncher<Intent> launcher) {
        Intent intent = new Intent(context, TeamMemberActivity.class);

        intent.putExtra("teamId", teamId);
        launcher.launch(intent);
    }

    private AcTeamMemberRvAdapter adapter;

    /**
     * One-based page index shared by the refresh listener and the request callbacks; the callbacks
     * read it when the response arrives, not when the request was sent.
     */
    private int pageNumber = 1;
    private int pageSize = 25;
    /**
     * Becomes true only after a successful removal and decides whether finish sets a result.
     */
    private boolean infoUpdated = false;

    @Override
    public void initView() {
        setupTitle();

        // Must be read before loadMemberList, which sends it, and initAdapter must run first
        // because the success callback writes into the adapter.
        teamId = getIntent().getStringExtra("teamId");
        initAdapter();
        loadMemberList();
    }

    @Override
    public void onEvent() {
        mBinding.srl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageNumber = 1;
                loadMemberList();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                pageNumber++;
                loadMemberList();
            }
        });
    }

    private void setupTitle() {
        setTitle(getString(R.string.group_members_count));
        mFlRoot.setBackground(null);
    }

    private void loadMemberList() {
        HttpHelper.request(this,
                new TeamMemberListApi()
                        .setTeamId(teamId)
                        .setPageNumber(pageNumber)
                        .setPageSize(pageSize),
                new HttpCallback<HttpData<TeamMemberListApi.TeamMemberListResult>>(new EmptyHttpListener<>()) {

                    @Override
                    public void onSucceed(HttpData<TeamMemberListApi.TeamMemberListResult> result) {
                        if (result.getData() != null) {
                            // Page 1 replaces the whole list, which is what makes a
                            // pull-to-refresh drop rows that are gone; later pages append.
                            if (pageNumber == 1) {
                                adapter.setList(result.getData().getRecords());
                            } else {
                                adapter.addData(result.getData().getRecords());
                            }
                            mBinding.srl.finishRefresh();
                            // With pageSize 25 and total 60, page 2 gives 50, not above 60, so
                            // load-more stays on; page 3 gives 75 > 60 and stops it. With total
                            // exactly 50, page 2 does not stop, so one further page is requested.
                            if ((pageNumber * pageSize) > result.getData().getTotal()) {
                                mBinding.srl.finishLoadMoreWithNoMoreData();
                            } else {
                                mBinding.srl.finishLoadMore();
                            }
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        // The page that failed is asked for again by the next load.
                        if (pageNumber > 1) {
                            pageNumber--;
                        }
                        // Both indicators are closed as failed because the same callback serves
                        // refresh and load-more and does not know which one started it.
                        mBinding.srl.finishRefresh(false);
                        mBinding.srl.finishLoadMore(false);
                    }
                });
    }

    private void initAdapter() {
        adapter = new AcTeamMemberRvAdapter();
        mBinding.rv.setAdapter(adapter);
        mBinding.rv.addItemDecoration(new XLinearBuilder(this)
                .setSpacing(8.0F).setColor(Color.TRANSPARENT).build());
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position) {
                // Only btnKick is registered as a child-click view by the adapter; getItemOrNull
                // yields null for a position outside the list, which showKickPopup ignores.
                if (view.getId() == R.id.btnKick) {
                    showKickPopup(adapter.getItemOrNull(position));
                }
            }
        });
    }

    /**
     * 踢人确认弹窗
     */
    private void showKickPopup(TeamMemberListApi.TeamMemberListResult.RecordsBean recordsBean) {
        if (recordsBean == null) {
            return;
        }
        CustomRightBluePopup customRightBluePopup = new
                CustomRightBluePopup(this, "",
                getString(R.string.is_group_chat_member_prompt));
        new PopupBuilder.Builder(this)
                .asCustom(customRightBluePopup)
                .show();
        // kickMember runs only when the user taps confirm; dismissing the popup sends no request.
        customRightBluePopup.setOnConfirmClickListener(new CustomRightBluePopup.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                kickMember(recordsBean);
            }
        });
    }

    /**
     * 踢人
     */
    private void kickMember(TeamMemberListApi.TeamMemberListResult.RecordsBean recordsBean) {
        if (recordsBean == null) {
            return;
        }
        // The loading dialog is hidden on both the failure and the success path below.
        showLoadingDialog("");
        HttpHelper.request(this,
                new TeamKickMemberApi()
                        .setTeamId(teamId)
                        .setMemberId(recordsBean.getUserUid()),
                new HttpCallback<HttpData<Boolean>>(new EmptyHttpListener<>()) {
                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        hideDialog();
                    }

                    @Override
                    public void onSucceed(HttpData<Boolean> result) {
                        hideDialog();
                        if (result.getData() == null) {
                            // A missing body is handled as a failure by passing onFail a made-up
                            // exception, so the failure listener and hideDialog run.
                            onFail(new IllegalArgumentException("result.getData() == null"));
                            return;
                        }
                        if (result.getData()) {
                            infoUpdated = true;
                            ToastHelper.showRes(R.string.operation_succeeded);
                            // autoRefresh fires the onRefresh listener, which resets pageNumber to
                            // 1 and reloads so the removed member disappears.
                            mBinding.srl.autoRefresh();
                        } else {
                            ToastHelper.showRes(R.string.operation_failed);
                        }
                    }
                });
    }

    @Override
    public void finish() {
        // Without a successful removal no result is set, so the launcher receives the default
        // cancelled result; the result must be set before super.finish to be delivered.
        if (infoUpdated) {
            Intent intent = new Intent();
            intent.putExtra("updateInfo", infoUpdated);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }
}
