/*
 * Shows one team's details, fetched with the team id passed in the launching intent, and lets the
 * user rename it, set it as the default team, copy its invite code and registration link, and save
 * its QR code. initView reads the id and calls loadTeamInfo. On success that stores inviteCode and
 * teamName, fills the counters and starts QR generation on a background executor, which posts the
 * bitmap and URL back to the UI thread. A successful rename or set-default request sets
 * infoUpdated, and finish passes it to the caller as an "updateInfo" extra with RESULT_OK. The
 * same extra coming back from the member screen triggers a reload.
 */
package com.valbevel.im.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import cn.valbevel.im.R;
import cn.valbevel.im.databinding.ActivityTeamDetailBinding;

import com.valbevel.base.activity.BaseActivity;
import com.valbevel.base.http.HttpData;
import com.valbevel.base.http.api.TeamInfoApi;
import com.valbevel.base.http.api.TeamUpdateApi;
import com.valbevel.base.http.model.LoginModel;
import com.valbevel.base.http.model.TeamInfoModel;
import com.valbevel.im.pop.ChangeTeamNamePopup;

import java.util.List;

import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.SizeUtils;
import unnamed.ExecutorHelper;
import unnamed.HttpHelper;
import unnamed.HttpCallback;
import unnamed.ImageUtils;
import unnamed.PermissionHelper;
import unnamed.PopupBuilder;
import unnamed.BottomListListener;
import unnamed.QrCodeUtils;
import unnamed.EmptyHttpListener;
import unnamed.ThemeUtils;
import unnamed.ToastHelper;
import unnamed.UserSettings;

public class TeamDetailActivity extends BaseActivity<ActivityTeamDetailBinding> {
    /**
     * Read from the "teamId" extra in initView; every request in this class sends it, so it has to
     * be set before loadTeamInfo runs.
     */
    public String teamId;
    /**
     * Set by each successful team-info load; until then it is null and copyInviteCode does
     * nothing.
     */
    public String inviteCode;
    /**
     * The rename popup starts from this text, and it is replaced only after the server accepts a
     * new name.
     */
    public String teamName;
    /**
     * Written on the executor thread in generateQrCode and read on the main thread by
     * copyDownloadUrl; it stays null until the first QR generation finishes.
     */
    public String downloadUrl;
    public boolean isDarkMode;
    /**
     * Set to true by a successful rename or set-default request and never reset, so once it is
     * true finish always returns RESULT_OK.
     */
    public boolean infoUpdated = false;

    /**
     * Handles the member screen's result: only RESULT_OK with an "updateInfo" extra of true
     * reloads the team info, and any other result leaves the screen as it is.
     */
    public ActivityResultLauncher memberLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    boolean updateInfo = data.getBooleanExtra("updateInfo", false);
                    if (updateInfo) {
                        loadTeamInfo();
                    }
                }
            }
        }
    });


    /**
     * Runs on the UI thread and sets the QR image and its URL text together, so the two always
     * match.
     */
    private void showQrCode(Bitmap bitmap) {
        mBinding.ivQr.setImageBitmap(bitmap);
        mBinding.tvDownloadUrl.setText(downloadUrl);
    }

    /**
     * Runs on the executor thread and builds the registration URL from the invite code, the masked
     * phone and the nickname, then encodes it as a QR bitmap.
     */
    private void generateQrCode(String registerHtml, String inviteCode) {
        String phone = UserSettings.getInstance().getPhone();
        // Mask the last four digits of the phone number
        if (!TextUtils.isEmpty(phone)) {
            // Keeps all but the last four characters, so "12345678" becomes "1234****".
            phone = phone.substring(0, phone.length() - 4) + "****";
        }
        LoginModel loginModel = UserSettings.getInstance().getLoginModel();
        // The null checks keep String.format from writing the text "null" into the URL, and the
        // values are percent-encoded (the mask's asterisks kept). An empty registerHtml yields an
        // empty URL, so copyDownloadUrl then does nothing.
        String registerUrl = TextUtils.isEmpty(registerHtml) ? "" : String.format("%s?code=%s&server=%s&userName=%s", registerHtml, Uri.encode(inviteCode), Uri.encode(phone == null ? "" : phone, "*"), Uri.encode(loginModel != null ? loginModel.getNickname() : ""));
        downloadUrl = registerUrl;
        // The side length is 200dp converted to pixels for the current screen density.
        int size = SizeUtils.dp2px(200F);
        Bitmap qrCode = QrCodeUtils.createQrCode(registerUrl, size);
        // The bitmap is built off the main thread, but views can only be changed on the UI thread,
        // so the update is posted there.
        runOnUiThread(() -> showQrCode(qrCode));
    }

    private void onSetTopClick(View view) {
        setAsDefaultTeam();
    }

    private void onTotalPeopleClick(View view) {
        openTeamMember();
    }

    private void onModifyNameClick(View view) {
        showChangeNamePopup();
    }

    private void onCopyInviteCodeClick(View view) {
        copyInviteCode();
    }

    private void onCopyDownloadUrlClick(View view) {
        copyDownloadUrl();
    }

    /**
     * Launches through the caller's launcher so that the caller receives the "updateInfo" result
     * that finish sets.
     */
    public static void start(Context context, String teamId, ActivityResultLauncher launcher) {
        Intent intent = new Intent(context, TeamDetailActivity.class);
        intent.putExtra("teamId", teamId);
        launcher.launch(intent);
    }

    public final void copyDownloadUrl() {
        // downloadUrl is still null until the first QR generation finishes on the executor, so an
        // early tap copies nothing.
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        ClipboardUtils.copyText(downloadUrl);
        ToastHelper.showRes(R.string.copy_success);
    }

    public final void copyInviteCode() {
        if (TextUtils.isEmpty(inviteCode)) {
            return;
        }
        ClipboardUtils.copyText(inviteCode);
        ToastHelper.showRes(R.string.copy_success);
    }

    // QR code is generated off the main thread
    public final void loadQrCode(String registerHtml, String inviteCode) {
        ExecutorHelper.getInstance().execute(() -> generateQrCode(registerHtml, inviteCode));
    }

    /**
     * Shows a loading dialog and hides it on either outcome. A success with data refreshes the
     * counters, invite code and name, then passes the register page and invite code to loadQrCode.
     * A response without data leaves the screen unchanged. Runs from initView and again when the
     * member screen reports a change.
     */
    public final void loadTeamInfo() {
        showLoadingDialog("");
        HttpHelper.request(this, new TeamInfoApi().setTeamId(teamId),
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
                            inviteCode = model.getInviteCode();
                            mBinding.tvTotalPeople.setText(String.valueOf(model.getTotalInviteNum()));
                            mBinding.tvToday.setText(String.valueOf(model.getTodayInviteNum()));
                            mBinding.tvYesterday.setText(String.valueOf(model.getYesterdayInviteNum()));
                            mBinding.tvMonth.setText(String.valueOf(model.getMouthInviteCount()));
                            mBinding.tvInviteCode.setText(model.getInviteCode());
                            teamName = model.getTeamName();
                            mBinding.tvName.setText(teamName);
                            loadQrCode(model.getRegisterHtml(), model.getInviteCode());
                        }
                    }
                });
    }

    /**
     * Records isDarkMode here and uses it to pick the light or dark background for the set-top
     * button.
     */
    public final void initTitleAndStyle() {
        setTitle(getString(R.string.team_detail));
        mFlRoot.setBackground(null);
        isDarkMode = ThemeUtils.isDarkMode(this);
        if (isDarkMode) {
            mBinding.btSetTop.setBackgroundResource(R.drawable.icon_check_dark);
        } else {
            mBinding.btSetTop.setBackgroundResource(R.drawable.icon_check_light);
        }
    }

    public final void openTeamMember() {
        TeamMemberActivity.start(this, teamId, memberLauncher);
    }

    /**
     * Once PermissionHelper reports a grant, captures the ivQr view as a bitmap and saves it to
     * the gallery as a JPEG at quality 100. The success toast appears only when the save returns a
     * non-null result. A denial only goes on to the default handling.
     */
    public final void checkAndSaveQrImage() {
        PermissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onDenied(@NonNull List<String> deniedList, @NonNull List<String> doNotAskAgainList) {
                super.onDenied(deniedList, doNotAskAgainList);
            }

            @Override
            public void onGranted(@NonNull List<String> granted) {
                super.onGranted(granted);
                Bitmap bitmap = ImageUtils.getViewBitmap(mBinding.ivQr);
                if (bitmap == null) {
                    return;
                }
                if (ImageUtils.saveBitmapToGallery(TeamDetailActivity.this, bitmap, Bitmap.CompressFormat.JPEG, 100, true) != null) {
                    ToastHelper.showRes(R.string.image_save_success);
                }
            }
        });
    }

    /**
     * Sends isDefaultTeam "1" for this team. On success only infoUpdated and a toast change; the
     * screen is not reloaded.
     */
    public final void setAsDefaultTeam() {
        showLoadingDialog("");
        HttpHelper.request(this, new TeamUpdateApi().setTeamId(teamId).setIsDefaultTeam("1"),
                new HttpCallback<HttpData<String>>(new EmptyHttpListener<>()) {
                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        hideDialog();
                    }

                    @Override
                    public void onSucceed(HttpData<String> result) {
                        hideDialog();
                        infoUpdated = true;
                        ToastHelper.showRes(R.string.set_top_done);
                    }
                });
    }

    /**
     * The confirm listener is attached after show(). The entered name goes to updateTeamName,
     * which changes teamName only when the server succeeds.
     */
    public final void showChangeNamePopup() {
        ChangeTeamNamePopup popup = new ChangeTeamNamePopup(this, teamName);
        new PopupBuilder.Builder(this)
                .hasShadowBg(false)
                .dismissOnTouchOutside(true)
                .asCustom(popup)
                .show();
        popup.setOnConfirmClickListener(newName -> updateTeamName(newName));
    }

    /**
     * The bottom list has a single entry, so position 0 is the only selection that does anything.
     */
    public final void showQrOptions() {
        String[] items = new String[]{getString(R.string.save_2_album)};
        new PopupBuilder.Builder(this).setHasTitle(true)
                .asBottomList("", items, null,
                        -1, new BottomListListener() {
                            @Override
                            public void onSelect(int position, String item) {
                                if (position == 0) {
                                    checkAndSaveQrImage();
                                }
                            }
                        },
                        R.layout.dialog_base_actions,
                        R.layout.dialog_base_item_action
                ).show();
    }

    /**
     * On success, updates teamName and the shown name and marks the screen as changed. On failure,
     * the old name stays both in the field and on screen.
     */
    public final void updateTeamName(String newName) {
        showLoadingDialog("");
        HttpHelper.request(this, new TeamUpdateApi().setTeamId(teamId).setTeamName(newName),
                new HttpCallback<HttpData<String>>(new EmptyHttpListener<>()) {
                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        hideDialog();
                    }

                    @Override
                    public void onSucceed(HttpData<String> result) {
                        hideDialog();
                        infoUpdated = true;
                        teamName = newName;
                        mBinding.tvName.setText(teamName);
                        ToastHelper.showRes(R.string.change_name_done);
                    }
                });
    }

    /**
     * The result is set only when something changed. Otherwise the caller gets the default
     * RESULT_CANCELED, and a callback that checks for RESULT_OK does nothing.
     */
    @Override
    public void finish() {
        if (infoUpdated) {
            Intent intent = new Intent();
            intent.putExtra("updateInfo", infoUpdated);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * teamId has to be read before loadTeamInfo, because the request sends it.
     */
    @Override
    public void initView() {
        initTitleAndStyle();
        teamId = getIntent().getStringExtra("teamId");
        loadTeamInfo();
    }

    @Override
    public void onEvent() {
        click(mBinding.btSetTop, this::onSetTopClick);
        click(mBinding.areaCardTotalPeople, this::onTotalPeopleClick);
        click(mBinding.btModifyName, this::onModifyNameClick);
        click(mBinding.btCopyInviteCode, this::onCopyInviteCodeClick);
        click(mBinding.btCopyDownloadUrl, this::onCopyDownloadUrlClick);
        // Long-pressing the QR image opens the save-to-album option.
        mBinding.ivQr.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showQrOptions();
                return false;
            }
        });
    }
}
