/*
 * Runs each queued download step on the task thread and keeps the task in the manager's
 * runningTasks for as long as its step runs; MSG_STOP resets the manager.
 */
package com.velsanix.location.download;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the queued steps on the "DownloadManager" thread; MSG_STOP tears the manager down.
 */
class TaskHandlerCallback implements Handler.Callback {
    final DownloadManager manager;

    TaskHandlerCallback(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == DownloadManager.MSG_EXECUTE_TASK) {
            DownloadTask task = (DownloadTask) msg.obj;
            manager.runningTasks.add(task);
            try {
                manager.dispatchTask(task);
            } finally {
                manager.runningTasks.remove(task);
            }
            return true;
        } else if (msg.what == DownloadManager.MSG_STOP) {
            DownloadManager.reset();
            return true;
        }
        return false;
    }
}
