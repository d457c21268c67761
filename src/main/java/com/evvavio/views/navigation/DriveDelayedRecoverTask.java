/*
 * Timer task that runs once the drive view's touch delay has passed. It clears the controller's
 * timerTask slot; if a navi view exists, it also clears mapLocked and restores the view's lock
 * mode.
 */
package com.evvavio.views.navigation;

import java.util.TimerTask;

class DriveDelayedRecoverTask extends TimerTask {
    final DriveTimerListener owner;

    DriveDelayedRecoverTask(DriveTimerListener owner) {
        this.owner = owner;
    }

    @Override // java.util.TimerTask
    public void run() {
        owner.controller.timerTask = null;
        if (owner.controller.naviView != null) {
            owner.controller.mapLocked = false;
            owner.controller.naviView.recoverLockMode();
        }
    }
}
