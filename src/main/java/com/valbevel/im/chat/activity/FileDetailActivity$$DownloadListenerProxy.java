/*
 * Forwards each Aria download callback to the matching handle method of the FileDetailActivity
 * given through setListener. That field is null until setListener runs, so setListener must be
 * called before any callback arrives.
 */
package com.valbevel.im.chat.activity;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

/**
 * 将 Aria 下载回调转发给 {@link FileDetailActivity}
 */
public final class FileDetailActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private FileDetailActivity activity;

  @Override
  public void onPre(DownloadTask task) {
    activity.handlePre(task);
  }

  @Override
  public void onTaskComplete(DownloadTask task) {
    activity.handleComplete(task);
  }

  @Override
  public void onTaskRunning(DownloadTask task) {
    activity.handleRunning(task);
  }

  @Override
  public void setListener(Object object) {
    activity = (FileDetailActivity) object;
  }

  @Override
  public void onTaskStop(DownloadTask task) {
    activity.handleStop(task);
  }

  @Override
  public void onTaskFail(DownloadTask task, Exception e) {
    activity.handleFail(task);
  }

  /**
   * A resumed task goes to handleStop, which only refreshes the buttons for the matching task.
   */
  @Override
  public void onTaskResume(DownloadTask task) {
    activity.handleStop(task);
  }
}
