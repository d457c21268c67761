/*
 * Logs the outcome of the share-position request under the tag sharePosition. A message whose what
 * equals AppConfig.STATUS_LOADING logs the result string from its data bundle. Any other message
 * logs its what code as text.
 */
package com.evvavio.views.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velsanix.foundation.utils.AppConfig;

class ShareHandler extends Handler {
    final DXSharePositionViewController controller;

    ShareHandler(DXSharePositionViewController controller) {
        this.controller = controller;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        String info;
        if (msg.what == AppConfig.STATUS_LOADING) {
            info = msg.getData().getString("result");
        } else {
            info = "" + msg.what;
        }
        Log.i("sharePosition", info);
    }
}
