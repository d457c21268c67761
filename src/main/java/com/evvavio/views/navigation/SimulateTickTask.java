/*
 * Runnable that calls onNaviFinished on the AMapABSimulateViewController it holds each time it
 * runs.
 */
package com.evvavio.views.navigation;

class SimulateTickTask implements Runnable {
    final AMapABSimulateViewController controller;

    SimulateTickTask(AMapABSimulateViewController controller) {
        this.controller = controller;
    }

    @Override // java.lang.Runnable
    public void run() {
        controller.onNaviFinished();
    }
}
