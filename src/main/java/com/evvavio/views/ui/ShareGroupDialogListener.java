/*
 * Handles the share-position confirm dialog. Button 0 turns recording on and, if a callback was
 * supplied, runs it, enables zoom, switches to follow tracking and posts groupId, token and userId
 * on a new thread. Any other button only clears the dialog reference.
 */
package com.evvavio.views.ui;

import com.velsanix.foundation.utils.DialogClickCallback;
import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.foundation.utils.MessageDialog;
import com.velsanix.map.interfaces.MapCommandCallback;

import java.util.HashMap;
import java.util.Map;
import com.velsanix.map.interfaces.UserTrackingMode;

class ShareGroupDialogListener extends DialogClickCallback {
    final DXSharePositionViewController controller;
    final MapCommandCallback callback;

    ShareGroupDialogListener(DXSharePositionViewController controller, MapCommandCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override // com.velsanix.foundation.utils.DialogClickCallback
    public void OnClick(MessageDialog dialog, int which) {
        super.OnClick(dialog, which);
        this.controller.confirmDialog = null;
        if (which == 0) {
            MapConfig.getInstance().recordingEnabled = true;
            // With no callback, recording stays enabled but the map setup and the request are both
            // skipped.
            if (this.callback != null) {
                this.callback.run(null);
                this.controller.mapFragment.setZoomEnabled(true);
                this.controller.mapFragment.applyTrackingMode(UserTrackingMode.DXUserTrackingModeFollow);
                Map<String, Object> params = new HashMap<>();
                params.put("groupId", this.controller.groupId);
                params.put("token", MapConfigManager.getInstance().getAppKey());
                params.put("userId", this.controller.userId);
                // The post runs on its own thread, and this listener is passed so the runnable can
                // reach the controller's handler and quitAction.
                new Thread(new ShareRequestRunnable(this, params)).start();
                return;
            }
            return;
        }
        this.controller.confirmDialog = null;
    }
}
