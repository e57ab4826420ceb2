/*
 * Takes a team name and sends a create request with a loading dialog shown. On success it returns
 * RESULT_OK with the extra "updateInfo" set to true and finishes. On failure the dialog closes and
 * the screen stays open so the user can try again.
 */
package com.valbevel.im.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.valbevel.base.activity.BaseActivity;
import com.valbevel.base.http.HttpData;
import com.valbevel.base.http.api.TeamCreateApi;
import com.valbevel.base.http.model.TeamInfoModel;

import cn.valbevel.im.R;
import cn.valbevel.im.databinding.ActivityTeamCreateBinding;
import unnamed.EmptyHttpListener;
import unnamed.HttpCallback;
import unnamed.HttpHelper;

/**
 * Creates a team with the name typed in, then returns RESULT_OK with "updateInfo" so that the
 * team list reloads.
 */
public class TeamCreateActivity extends BaseActivity<ActivityTeamCreateBinding> {
    /**
     * Takes a raw launcher, hence the unchecked warning. The result goes to whatever callback the
     * caller registered with that launcher.
     */
    @SuppressWarnings("unchecked")
    public static void start(Context context, ActivityResultLauncher launcher) {
        launcher.launch(new Intent(context, TeamCreateActivity.class));
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.create_team));
    }

    @Override
    public void onEvent() {
        click(mBinding.btCreate, this::onCreateClick);
    }

    private void onCreateClick(View view) {
        showLoadingDialog("");
        // The trimmed text is sent as it is; an empty name isn't stopped here.
        HttpHelper.request(this, new TeamCreateApi().setTeamName(mBinding.etName.getText().toString().trim()),
                new HttpCallback<HttpData<TeamInfoModel>>(new EmptyHttpListener<>()) {
                    @Override
                    public void onFail(Exception e) {
                        // The base failure handling runs first, then the loading dialog is removed
                        // so the screen is usable again.
                        super.onFail(e);
                        hideDialog();
                    }

                    @Override
                    public void onSucceed(HttpData<TeamInfoModel> result) {
                        hideDialog();
                        Intent intent = new Intent();
                        // The created team in the reply isn't read; the caller only learns that
                        // something changed.
                        intent.putExtra("updateInfo", true);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
    }
}
