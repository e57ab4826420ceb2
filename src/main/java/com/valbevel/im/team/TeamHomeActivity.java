/*
 * Lists the user's teams in pages with pull-to-refresh and load-more, and shows the user's invite
 * counts for today, yesterday and the month. initView sets up the title bar and adapter, then
 * starts the home-info request and the first-page request. The refresh listener and loadTeamList
 * share pageNumber: a refresh resets it to 1 and replaces the list, load-more increments it and
 * appends, and a failed later page steps it back. Opening a team's detail or the create screen
 * goes through activityLauncher, and an "updateInfo" true result triggers a refresh.
 */
package com.valbevel.im.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.valbevel.im.R;
import cn.valbevel.im.databinding.ActivityTeamHomeBinding;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valbevel.base.activity.BaseActivity;
import com.valbevel.base.http.HttpData;
import com.valbevel.base.http.api.TeamHomeInfoApi;
import com.valbevel.base.http.api.TeamListApi;
import com.valbevel.base.http.model.LoginModel;
import com.valbevel.base.http.model.TeamInfoModel;
import com.valbevel.base.view.custom.xdivider.builder.XLinearBuilder;
import com.valbevel.im.team.adapter.AcTeamHomeRvAdapter;

import com.blankj.utilcode.util.ClipboardUtils;
import unnamed.HttpHelper;
import unnamed.HttpCallback;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import unnamed.EmptyHttpListener;
import unnamed.ThemeUtils;
import unnamed.ToastHelper;
import unnamed.UserSettings;

public class TeamHomeActivity extends BaseActivity<ActivityTeamHomeBinding> {
public AcTeamHomeRvAdapter adapter;
public boolean isDarkMode;
/**
 * One-based page index; page 1 replaces the adapter's list and any other page appends to it.
 */
public int pageNumber = 1;
/**
 * Rows per page; together with pageNumber it decides when there is no more data.
 */
public int pageSize = 25;

/**
 * A RESULT_OK with "updateInfo" true from the detail or create screen starts the layout's refresh,
 * which reaches onRefresh and reloads from page 1.
 */
public ActivityResultLauncher activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
@Override
public void onActivityResult(ActivityResult result) {
if (result.getResultCode() == Activity.RESULT_OK) {
Intent data = result.getData();
if (data != null) {
boolean refresh = data.getBooleanExtra("updateInfo", false);
if (refresh) {
mBinding.srl.autoRefresh();
}
}
}
}
});

private void onCreateTeamClick(View view) {
openCreateTeam();
}

public static void start(Context context) {
Intent intent = new Intent(context, TeamHomeActivity.class);
context.startActivity(intent);
}

/**
 * A success without data leaves the refresh and load-more indicators running.
 */
public final void loadTeamList() {
HttpHelper.request(this, new TeamListApi().setPageNumber(pageNumber).setPageSize(pageSize),
new HttpCallback<HttpData<TeamListApi.TeamListResult>>(new EmptyHttpListener<>()) {
@Override
public void onSucceed(HttpData<TeamListApi.TeamListResult> result) {
if (result.getData() != null) {
if (pageNumber == 1) {
adapter.setList(result.getData().getRecords());
} else {
adapter.addData(result.getData().getRecords());
}
mBinding.srl.finishRefresh();
// Stop loading more once all records have been fetched
if (pageNumber * pageSize > result.getData().getTotal()) {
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
mBinding.srl.finishRefresh(false);
mBinding.srl.finishLoadMore(false);
}
});
}

public final void initTitleBar() {
setTitle(getString(R.string.team_m));
showRightTv(true);
mTvRightSubTitle.setTextColor(ContextCompat.getColor(this, R.color.third_d));
setRightTvText(getString(R.string.create_team));
setRightTvTextSize(14);
mFlRoot.setBackground(null);
isDarkMode = ThemeUtils.isDarkMode(TeamHomeActivity.this);
if (isDarkMode) {
mBinding.areaCard.setBackgroundResource(R.drawable.bk_rectangle_r_6_solid_2b3133_l_33_s_2b3134);
} else {
mBinding.areaCard.setBackgroundResource(R.drawable.bk_rectangle_r_6_solid_fefefe_l_e5e5e5);
}
}

public final void openCreateTeam() {
TeamCreateActivity.start(this, activityLauncher);
}

/**
 * model is null when the tapped position has no item.
 */
public final void openTeamDetail(TeamInfoModel model) {
if (model == null)
return;
TeamDetailActivity.start(this, model.getTeamId(), activityLauncher);
}

/**
 * isDarkMode is passed to the adapter, so initTitleBar must run first, as it does in initView.
 */
public final void initAdapter() {
adapter = new AcTeamHomeRvAdapter(isDarkMode);
mBinding.rv.setAdapter(adapter);
mBinding.rv.addItemDecoration(new XLinearBuilder(this).setSpacing(8F).setColor(Color.TRANSPARENT).build());
adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
@Override
public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
// Only the copy button's child clicks are handled; any other child view is ignored.
if (view.getId() == R.id.btCopyInviteCode) {
copyInviteCode(TeamHomeActivity.this.adapter.getItemOrNull(position));
}
}
});
adapter.setOnItemClickListener(new OnItemClickListener() {
@Override
public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
openTeamDetail(TeamHomeActivity.this.adapter.getItemOrNull(position));
}
});
}

public final void copyInviteCode(TeamInfoModel model) {
if (model == null)
return;
ClipboardUtils.copyText(model.getInviteCode());
ToastHelper.showRes(R.string.copy_success);
}

/**
 * Sends the logged-in user's UID, or an empty string when there is no login model, and fills only
 * the three counters.
 */
public final void loadTeamHomeInfo() {
showLoadingDialog("");
final LoginModel loginModel = UserSettings.getInstance().getLoginModel();

HttpHelper.request(this, new TeamHomeInfoApi().setUserUid(loginModel != null ? loginModel.getUserUID() : ""),
new HttpCallback<HttpData<TeamInfoModel>>(new EmptyHttpListener<>()) {
@Override
public void onFail(Exception e) {
super.onFail(e);
hideDialog();
}

@Override
public void onSucceed(HttpData<TeamInfoModel> result) {
hideDialog();
if (result.getData() != null) {
TeamInfoModel model = result.getData();
mBinding.tvToday.setText(String.valueOf(model.getTodayInviteNum()));
mBinding.tvYesterday.setText(String.valueOf(model.getYesterdayInviteNum()));
mBinding.tvMonth.setText(String.valueOf(model.getMouthInviteCount()));
}
}
});
}

@Override
public void initView() {
initTitleBar();
initAdapter();
loadTeamHomeInfo();
loadTeamList();
}

@Override
public void onEvent() {
click(mTvRightSubTitle, this::onCreateTeamClick);
mBinding.srl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
@Override
public void onRefresh(@NonNull RefreshLayout refreshLayout) {
// A refresh restarts paging from the first page.
pageNumber = 1;
loadTeamList();
}

@Override
public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
// The page number goes up before the request is sent, and onFail undoes the increment.
pageNumber++;
loadTeamList();
}
});
}
}
