/*
 * Relays Aria download callbacks to ResDetailActivity. setListener stores the target, and the
 * running and complete events then call its onDownloadRunning and onDownloadComplete. The target
 * stays null until setListener runs, so it must be set before any event arrives.
 */
package com.renvolio.classcourse.student.activity;

import com.arialyy.aria.core.download.DownloadTask;
import com.arialyy.aria.core.inf.AbsNormalEntity;
import com.arialyy.aria.core.scheduler.AbsSchedulerListener;

public final class ResDetailActivity$$DownloadListenerProxy extends AbsSchedulerListener<DownloadTask, AbsNormalEntity> {
  private ResDetailActivity obj;

  public void setListener(Object obj) {
    this.obj = (ResDetailActivity)obj;
  }

  public void onTaskRunning(DownloadTask task) {
    obj.onDownloadRunning(task);
  }

  public void onTaskComplete(DownloadTask task) {
    obj.onDownloadComplete(task);
  }
}
