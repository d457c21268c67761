/*
 * On any message, whatever its what value, runs the controller's pendingCallback and then sets
 * navExited to true.
 */
package com.evvavio.views.ui;

import android.os.Handler;
import android.os.Message;

class IndoorNaviHandler extends Handler {
    final DXIndoorNaviViewController controller;

    IndoorNaviHandler(DXIndoorNaviViewController controller) {
        this.controller = controller;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        this.controller.pendingCallback.run(null);
        this.controller.navExited = true;
    }
}
