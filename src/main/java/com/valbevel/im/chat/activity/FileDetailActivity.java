/*
 * Shows a file message's name, size and type, and lets the user download it, stop or resume the
 * download, open the local copy, or forward the message. initView looks the message up in the
 * store. loadFileInfo then either marks the file as local and drops a leftover Aria task, or
 * reattaches to that task through resumeByState. downloadId and isFileLocal are the shared state:
 * updateButtons and isDownloading read them, and the Aria callbacks update them for the task tied
 * to this message. A finished download goes to handleDownloadedFile, which decrypts it on a
 * background thread when needed and records its path.
 */
package com.valbevel.im.chat.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.AbsEntity;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.valbevel.base.activity.BaseActivity;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.databinding.ActivityFileDetailBinding;
import com.valbevel.im.chat.pop.FileDetailActionPop;
import com.valbevel.imsdk.cache.file.FileUtil;
import com.valbevel.imsdk.netty.model.MsgBean;

import java.io.File;
import java.io.IOException;
import java.util.List;

import unnamed.FileDecryptor;
import unnamed.FileEncryptChecker;
import unnamed.FileMsgUtils;
import unnamed.FileTypeUtils;
import unnamed.MessageStore;
import unnamed.PermissionHelper;
import unnamed.PopupBuilder;
import unnamed.StorageUtils;
import unnamed.ThemeUtils;
import unnamed.ToastHelper;

/**
 * Shows one file message's details. It downloads the file through Aria, using the message fp as
 * the task's extend field, and opens the local copy through a FileProvider URI.
 */
public class FileDetailActivity extends BaseActivity<ActivityFileDetailBinding> {

    public String chatId;

    public String msgFp;

    public boolean isGroupMsg;

    /**
     * Id of the Aria task attached to this screen. -1 means none, which makes isDownloading return
     * false and makes the next download tap create a new task.
     */
    public long downloadId = -1;

    public MsgBean msgBean;

    public TextView headerTitleView;

    /**
     * first is the file name and second its size in bytes, as returned by
     * FileMsgUtils.getFileInfo. The size feeds both the size label and the free-space check in
     * startDownload.
     */
    public Pair<String, Long> fileInfo;

    /**
     * True once a readable local copy exists. It outranks downloadId in updateButtons and makes
     * the main button open the file instead of downloading it.
     */
    public boolean isFileLocal;


    @Override
    public void initView() {
        chatId = getIntent().getStringExtra("chatId");
        msgFp = getIntent().getStringExtra("msgFp");
        isGroupMsg = getIntent().getBooleanExtra("isGroup", false);
        headerTitleView = mBinding.getRoot().findViewById(R.id.header_title_tv);
        // Without both extras, or without a stored message, there is nothing to show, so the
        // screen closes. The return keeps loadFileInfo and Aria registration from running on a
        // null msgBean.
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(msgFp)) {
            ToastHelper.showRes(R.string.chat_file_detail_error_no_such_msg);
            finish();
            return;
        }
        msgBean = MessageStore.getInstance().getMsgByFp(chatId, msgFp);
        if (msgBean == null) {
            ToastHelper.showRes(R.string.chat_file_detail_error_no_such_msg);
            finish();
            return;
        }
        loadFileInfo();
        // Registration comes after loadFileInfo, so a task found there is read straight from its
        // entity, not through callbacks.
        Aria.download(this).register();
    }

    public final void loadFileInfo() {
        fileInfo = FileMsgUtils.getFileInfo(msgBean);
        String name = FileUtils.getFileNameNoExtension(fileInfo.first);
        String suffix = FileUtils.getFileExtension(fileInfo.first);
        headerTitleView.setText(fileInfo.first);
        // The full name is set first. post then queues the name-with-suffix formatting behind the
        // view's pending work, so the plain name shows until it runs.
        headerTitleView.post(() -> setHeaderTitle(name, suffix));
        mBinding.tvFileName.setText(fileInfo.first);
        mBinding.tvFileName.post(() -> setFileNameView(name, suffix));
        mBinding.tvFileSize.setText(StringUtils.getString(R.string.chat_file_detail_tv_file_size,
                ConvertUtils.byte2FitMemorySize(fileInfo.second, 2)));
        mBinding.tvFileExtension.setText(FileTypeUtils.getTypeName(fileInfo.first));
        mBinding.ivThumbFile.setBackgroundResource(FileTypeUtils.getIconRes(fileInfo.first));
        // A file counts as local only if the stored path is non-empty and a file exists there. A
        // stale path falls back to the download flow.
        isFileLocal = !TextUtils.isEmpty(msgBean.getLocalFilePath()) && FileUtils.isFileExists(msgBean.getLocalFilePath());
        // Aria keeps one task per URL: the lookup uses the message's file URL, the one startDownload
        // loads (the task also carries the message fp, which isRelateTask matches on).
        DownloadEntity oldEntity = Aria.download(this).getFirstDownloadEntity(FileMsgUtils.toDownloadUrl(msgBean.getFilePath()));
        // A local file makes any leftover task redundant, so that task is cancelled. Without a
        // local file, an existing task is reattached instead. The return skips the trailing
        // updateButtons because resumeByState ends with its own call.
        if (isFileLocal) {
            if (oldEntity != null) {
                Aria.download(this).load(oldEntity.getId()).ignoreCheckPermissions().cancel();
            }
        } else if (oldEntity != null) {
            resumeByState(oldEntity);
            return;
        }
        updateButtons();
    }

    private void setHeaderTitle(String name, String suffix) {
        FileMsgUtils.setNameWithSuffix(headerTitleView, name, "." + suffix, 2);
    }

    private void setFileNameView(String name, String suffix) {
        FileMsgUtils.setNameWithSuffix(mBinding.tvFileName, name, "." + suffix, 2);
    }

    /**
     * Picks one of four looks in priority order: local file gives the open label; no task gives
     * the download label; an active task shows the progress area and leaves the label to
     * updateProgress; a stopped task shows the progress area with the continue label. For example,
     * downloadId 12 with a stopped entity gives the continue label.
     */
    public final void updateButtons() {
        if (isFileLocal) {
            mBinding.areaTvProgress.setVisibility(View.GONE);
            mBinding.tvNotSupport.setVisibility(View.VISIBLE);
            mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_open));
        } else if (downloadId == -1) {
            mBinding.areaTvProgress.setVisibility(View.GONE);
            mBinding.tvNotSupport.setVisibility(View.GONE);
            mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_download));
        } else if (isDownloading()) {
            mBinding.areaTvProgress.setVisibility(View.VISIBLE);
            mBinding.tvNotSupport.setVisibility(View.GONE);
        } else {
            mBinding.areaTvProgress.setVisibility(View.VISIBLE);
            mBinding.tvNotSupport.setVisibility(View.GONE);
            mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_continue));
        }
        // The button is re-enabled on every branch.
        mBinding.btDownload.setEnabled(true);
    }

    /**
     * Reattaches to a task left from an earlier visit, grouped by entity state. States -1, 0 and
     * 7 are discarded. State 1 is treated as finished. States 2, 3 (queued), 4, 5 and 6 are
     * reattached with their progress.
     */
    public final void resumeByState(DownloadEntity entity) {
        switch (entity.getState()) {
            case IEntity.STATE_OTHER:
            case IEntity.STATE_FAIL:
            case IEntity.STATE_CANCEL:
                // downloadId stays -1 here, so the following updateButtons shows the download
                // label and the next tap creates a fresh task.
                Aria.download(this).load(entity.getId()).ignoreCheckPermissions().cancel(true);
                break;
            case IEntity.STATE_COMPLETE:
                String absPath = entity.getFilePath();
                // A completed entity whose file is gone is cancelled as well. The user then
                // downloads again instead of seeing an open button for a missing file.
                if (!TextUtils.isEmpty(absPath) && FileUtils.isFileExists(absPath)) {
                    isFileLocal = true;
                    handleDownloadedFile(entity.getFilePath());
                } else {
                    Aria.download(this).load(entity.getId()).ignoreCheckPermissions().cancel(true);
                }
                break;
            case IEntity.STATE_STOP:
            case IEntity.STATE_WAIT:
            case IEntity.STATE_RUNNING:
            case IEntity.STATE_PRE:
            case IEntity.STATE_POST_PRE:
                // Keeping the old id lets isDownloading and the stop/resume toggle in
                // startDownload act on the earlier task.
                downloadId = entity.getId();
                int percent = entity.getPercent();
                long size = entity.getFileSize();
                updateProgress(percent, entity.getCurrentProgress(), size);
                break;
            default:
                break;
        }
        updateButtons();
    }

    @Override
    public void onEvent() {
        click(mBinding.getRoot().findViewById(R.id.header_left_back_iv), this::onBackClick);
        click(mBinding.getRoot().findViewById(R.id.header_right_icon_iv), this::onMoreClick);
        click(mBinding.btDownload, this::onDownloadClick);
    }

    private void onBackClick(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }


    private void onMoreClick(View view) {
        showActionPop();
    }

    private void onDownloadClick(View view) {
        onDownloadAction();
    }


    public final void showActionPop() {
        FileDetailActionPop pop = new FileDetailActionPop(this).setActionListener(new FileDetailActionPop.ActionListener() {
            @Override
            public void onOpen() {
                // Same choice as onDownloadAction: open a local copy, otherwise start, stop or
                // resume the download.
                if (isFileLocal) {
                    openFile();
                } else {
                    startDownload();
                }
            }

            @Override
            public void onForward() {
                forwardMessage();
            }
        });
        new PopupBuilder.Builder(this)
                .isLightNavigationBar(!ThemeUtils.isDarkMode(this))
                .dismissOnBackPressed(false)
                .isDarkTheme(ThemeUtils.isDarkMode(this))
                .asCustom(pop).show();
    }



    public final void onDownloadAction() {
        if (isFileLocal) {
            openFile();
        } else {
            startDownload();
        }
    }


    public final void forwardMessage() {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        intent.putExtra("chatId", chatId);
        // The forward screen gets the fp from msgBean, which initView found through the msgFp
        // extra.
        intent.putExtra("msgFp", msgBean.getFp());
        intent.putExtra("isGroupMsg", isGroupMsg);
        startActivity(intent);
    }

    public final boolean isDownloading() {
        // The state is fetched from Aria on each call, not cached. STATE_STOP does not count as
        // downloading, which is why updateButtons shows the continue label for a stopped task.
        AbsEntity taskEntity = downloadId != -1 ? Aria.download(this).load(downloadId).getEntity() : null;
        return taskEntity != null && (taskEntity.getState() == IEntity.STATE_WAIT || taskEntity.getState() == IEntity.STATE_RUNNING
                || taskEntity.getState() == IEntity.STATE_PRE || taskEntity.getState() == IEntity.STATE_POST_PRE);
    }

    public final void startDownload() {
        // Nothing below runs unless onGranted is called, so without the permission no task is
        // created, stopped or resumed.
        PermissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> grantedList) {
                // With no task attached, a new one is created after the space check. For example,
                // a 5242880-byte file needs 26214400 bytes free: the file plus the 20971520-byte
                // reserve.
                if (downloadId == -1) {
                    // 文件大小之外再预留 20MB 空间
                    if (StorageUtils.hasEnoughSpace(fileInfo.second + 20971520L)) {
                        // The task carries the message fp (its extend field) so isRelateTask can
                        // find it later. The id returned by create() becomes downloadId.
                        downloadId = Aria.download(FileDetailActivity.this)
                                .load(FileMsgUtils.toDownloadUrl(msgBean.getFilePath())).setExtendField(msgBean.getFp())
                                // PermissionHelper has asked; Aria's own check (skipped on every
                                // call here) wants the storage permission, which Android 10+ no
                                // longer grants.
                                .ignoreCheckPermissions()
                                .setFilePath(MessageStore.getInstance().getDownloadPath(chatId, msgBean))
                                .create();
                    } else {
                        ToastHelper.showRes(R.string.device_storage_too_low);
                    }
                } else {
                    // 已经在队列中 下载中则停止，否则继续
                    if (isDownloading()) {
                        // The screen is not refreshed here; it waits for the matching Aria
                        // callback to arrive.
                        Aria.download(FileDetailActivity.this).load(downloadId).ignoreCheckPermissions().stop();
                    } else {
                        Aria.download(FileDetailActivity.this).load(downloadId).ignoreCheckPermissions().resume();
                    }
                }
            }
        });
    }


    public final void openFile() {
        // Opens whatever msgBean's local path points to, which after a successful decryption is
        // the decrypted file.
        File fileToOpen = FileUtil.toFile(msgBean.getLocalFilePath());
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        // The authority must equal the one declared for the app's FileProvider, or getUriForFile
        // cannot build a URI for the file.
        String authority = Utils.getApp().getPackageName() + ".fileprovider";
        intent.setData(FileProvider.getUriForFile(getApplicationContext(), authority, fileToOpen));
        // Only a missing viewer app is caught, and it is reported by toast. The grant flags let
        // the viewer read and write through the content URI.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showText(StringUtils.getString(R.string.chat_file_detail_error_no_support_app));
        }
    }



    public final void handleDownloadedFile(String path) {
        // The path is stored on msgBean before the check because the background task reads it back
        // from there.
        msgBean.setLocalFilePath(path);
        // 判断存储的消息文件是否加密了
        boolean isEncrypted = FileEncryptChecker.isEncrypted(path);
        if (isEncrypted) {
            // Decryption runs on an IO thread. onSuccess swaps in the decrypted path on both
            // msgBean and the store. onFail only logs, so msgBean keeps the downloaded path and
            // the store is not updated.
            PictureThreadUtils.executeByIo(new PictureThreadUtils.SimpleTask<String>() {
                @Override
                public void onFail(Throwable t) {
                    super.onFail(t);
                    LogUtils.eTag("EncryptFile",
                            String.format("文件解密失败，调用类：%s,失败原因：%s",
                                    FileDetailActivity.class.getSimpleName(), t.toString()));
                }

                @Override
                public String doInBackground() throws IOException {
                    return FileDecryptor.decrypt(msgBean.getLocalFilePath());
                }

                @Override
                public void onSuccess(String result) {
                    msgBean.setLocalFilePath(result);
                    MessageStore.getInstance().updateFilePath(chatId, msgBean.getFp(), result);
                }
            });
        } else {
            // An unencrypted file is recorded in the store under its download path right away.
            MessageStore.getInstance().updateFilePath(chatId, msgBean.getFp(), path);
        }
    }



    /**
     * progress and size are byte counts shown in a readable unit, and percent drives the bar. For
     * example, (50, 1048576, 2097152) shows about 1 MB of 2 MB with the bar at half.
     */
    public final void updateProgress(int percent, long progress, long size) {
        mBinding.tvProgressSize.setText(ConvertUtils.byte2FitMemorySize(progress, 2));
        mBinding.tvProgressTotal.setText(ConvertUtils.byte2FitMemorySize(size, 2));
        mBinding.pbDownloadProgress.setProgress(percent);
        // The downloading label is set only while a task is active, so a call made after
        // downloadId is reset never overwrites the open label.
        if (isDownloading()) {
            mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_downloading, percent + "%"));
        }
    }


    /**
     * Aria reports every registered task to this activity. Only the task whose extend field equals this
     * message's fp is handled.
     */
    public final boolean isRelateTask(DownloadTask task) {
        return task != null && task.getDownloadEntity().getStr().equals(msgBean.getFp());
    }


    public void handlePre(DownloadTask task) {
        // Callbacks for other messages' tasks stop here.
        if (!isRelateTask(task)) {
            return;
        }
        updateButtons();
        // A starting task shows zero progress until handleRunning reports real numbers.
        updateProgress(0, 0, 0);
    }

    public void handleStop(DownloadTask task) {
        if (!isRelateTask(task)) {
            return;
        }
        updateButtons();
    }

    public void handleFail(DownloadTask task) {
        if (!isRelateTask(task)) {
            return;
        }
        // Dropping the id makes the next tap create a new task instead of resuming the failed one.
        downloadId = -1;
        ToastHelper.showText(StringUtils.getString(R.string.chat_file_detail_error_download_fail));
        updateButtons();
    }

    public void handleComplete(DownloadTask task) {
        if (!isRelateTask(task)) {
            return;
        }
        // isFileLocal and downloadId are set before updateProgress and updateButtons run. As a
        // result, isDownloading returns false, so the label is not overwritten, and the button
        // switches to open.
        isFileLocal = true;
        downloadId = -1;
        handleDownloadedFile(task.getDownloadEntity().getFilePath());
        updateProgress(100, task.getFileSize(), task.getFileSize());
        updateButtons();
    }

    public void handleRunning(DownloadTask task) {
        if (!isRelateTask(task)) {
            return;
        }
        int percent = task.getPercent();
        long size = task.getFileSize();
        // Only the progress views change here. The label follows from updateProgress because the
        // task is still active.
        updateProgress(percent, task.getCurrentProgress(), size);
    }
}
