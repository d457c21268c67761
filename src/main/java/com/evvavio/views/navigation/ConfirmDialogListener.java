/*
 * Handles the buttons of the navigation exit dialog. It always clears the controller's exitDialog
 * reference first. Button 0 resets navigation and runs the optional callback with null; any other
 * button resumes navigation.
 */
package com.evvavio.views.navigation;

import com.velsanix.foundation.utils.DialogClickCallback;
import com.velsanix.foundation.utils.MessageDialog;
import com.velsanix.map.interfaces.MapCommandCallback;

class ConfirmDialogListener extends DialogClickCallback {
    final AMapBaseNaviViewController controller;
    final MapCommandCallback callback;

    ConfirmDialogListener(AMapBaseNaviViewController controller, MapCommandCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override // com.velsanix.foundation.utils.DialogClickCallback
    public void OnClick(MessageDialog messageDialog, int i) {
        super.OnClick(messageDialog, i);
        controller.exitDialog = null;
        if (i == 0) {
            // The callback may be null, and then resetNavi is the only effect of button 0.
            controller.resetNavi();
            MapCommandCallback callback2 = callback;
            if (callback2 != null) {
                callback2.run(null);
                return;
            }
            return;
        }
        controller.resumeNavi();
        controller.exitDialog = null;
    }
}
