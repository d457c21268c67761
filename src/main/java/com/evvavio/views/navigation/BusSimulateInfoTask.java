/*
 * Runnable that copies its public info text, empty by default, into the bus simulation
 * controller's tip view; set info before posting it.
 */
package com.evvavio.views.navigation;

class BusSimulateInfoTask implements Runnable {
    final AMapBusSimulateViewController controller;
    public String info = "";

    BusSimulateInfoTask(AMapBusSimulateViewController controller) {
        this.controller = controller;
    }

    @Override // java.lang.Runnable
    public void run() {
        controller.tipView.setTipText(this.info);
    }
}
