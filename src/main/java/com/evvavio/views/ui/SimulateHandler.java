/*
 * On any message, whatever its contents, runs the simulate controller's pendingCallback and then
 * sets navExited to true.
 */
package com.evvavio.views.ui;

import android.os.Handler;
import android.os.Message;

class SimulateHandler extends Handler {
    final DXIndoorSimulateViewController controller;

    SimulateHandler(DXIndoorSimulateViewController controller) {
        this.controller = controller;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        this.controller.pendingCallback.run(null);
        this.controller.navExited = true;
    }
}
