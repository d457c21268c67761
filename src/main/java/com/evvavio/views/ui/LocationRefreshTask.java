/*
 * Blocks its thread in a loop that reports the integrated location manager's latest result to
 * SharePositionManager every five seconds, for as long as the controller's running flag stays
 * true.
 */
package com.evvavio.views.ui;

import android.util.Log;

import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.location.api.SharePositionManager;

/**
 * 位置定时刷新任务
 */
class LocationRefreshTask implements Runnable {

    final DXSharePositionViewController controller;

    LocationRefreshTask(DXSharePositionViewController parent) {
        controller = parent;
    }

    @Override
    public void run() {
        while (controller.running) {
            try {
                Thread.sleep(5000L);
                // running is checked again after the sleep, so nothing is reported if the screen
                // stopped during the wait. An interrupt is only printed, and the loop continues
                // while running is true.
                if (controller.running) {
                    SharePositionManager.getInstance().report(DXIntegratedLocationManager.getInstance().mLocationResult);
                    Log.i("refreshThread", "refreshThread");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
