/*
 * Handles the buttons of the indoor navigation exit dialog. Button 0 sends the exit-navigation
 * request and then runs the optional callback. Any other button starts scanning again.
 */
package com.evvavio.views.ui;

import com.velsanix.foundation.utils.DialogClickCallback;
import com.velsanix.foundation.utils.MessageDialog;
import com.velsanix.map.interfaces.MapCommandCallback;

class IndoorNaviDialogListener extends DialogClickCallback {
    final DXIndoorNaviViewController controller;
    final MapCommandCallback callback;

    IndoorNaviDialogListener(DXIndoorNaviViewController controller, MapCommandCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override // com.velsanix.foundation.utils.DialogClickCallback
    public void OnClick(MessageDialog dialog, int which) {
        super.OnClick(dialog, which);
        // The exitDialog reference is cleared before the button check, so both outcomes drop it.
        this.controller.exitDialog = null;
        if (which == 0) {
            this.controller.sendExitNavigation();
            if (this.callback != null) {
                this.callback.run(null);
                return;
            }
            return;
        }
        this.controller.startScanning();
        this.controller.exitDialog = null;
    }
}
