/*
 * Touch callback for drive navigation. While the map is locked, each touch restarts a single
 * pending recover timer, so lock mode comes back timeoutMillis after the latest touch.
 */
package com.evvavio.views.navigation;

import com.velsanix.foundation.utils.CacheManager;
import com.evvavio.views.component.TouchDownCallback;

class DriveTimerListener implements TouchDownCallback {
    final AMapDriveNaviViewController controller;

    DriveTimerListener(AMapDriveNaviViewController controller) {
        this.controller = controller;
    }

    @Override // com.evvavio.views.component.TouchDownCallback
    public void onDone() {
        if (controller.mapLocked) {
            // Restart the delay after which the navi view returns to lock mode
            if (controller.timerTask != null) {
                controller.timerTask.cancel();
                controller.timerTask = null;
            }
            // Because the old task is cancelled first, at most one task is pending: touches at 0 s
            // and 2 s with a 5 s timeout recover at 7 s, not 5 s.
            controller.timerTask = CacheManager.scheduleDelayed(new DriveDelayedRecoverTask(this), controller.timeoutMillis);
        }
    }
}
