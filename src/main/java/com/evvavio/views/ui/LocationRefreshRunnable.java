/*
 * Background loop that reports the integrated location manager's current result to the
 * share-position manager about every five seconds, for as long as the controller's running flag
 * stays true.
 */
package com.evvavio.views.ui;

import android.util.Log;

import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.location.api.SharePositionManager;

class LocationRefreshRunnable implements Runnable {
    final DXSharePositionViewController controller;

    LocationRefreshRunnable(DXSharePositionViewController controller) {
        this.controller = controller;
    }

    @Override // java.lang.Runnable
    public void run() {
        while (this.controller.running) {
            try {
                Thread.sleep(5000L);
                // The flag is checked again after the sleep, so nothing is reported if running
                // turned false during the five-second wait.
                if (this.controller.running) {
                    SharePositionManager.getInstance().report(DXIntegratedLocationManager.getInstance().mLocationResult);
                    Log.i("refreshThread", "refreshThread");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
