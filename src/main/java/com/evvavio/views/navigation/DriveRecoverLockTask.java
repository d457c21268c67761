/*
 * Timer task that clears the drive controller's timerTask slot. When a navi view exists, it
 * returns that view to lock mode and leaves mapLocked untouched.
 */
package com.evvavio.views.navigation;

import java.util.TimerTask;

class DriveRecoverLockTask extends TimerTask {
    final AMapDriveNaviViewController controller;

    DriveRecoverLockTask(AMapDriveNaviViewController controller) {
        this.controller = controller;
    }

    @Override // java.util.TimerTask
    public void run() {
        controller.timerTask = null;
        if (controller.naviView != null) {
            controller.naviView.recoverLockMode();
        }
    }
}
