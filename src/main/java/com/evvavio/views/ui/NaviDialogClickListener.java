/*
 * Handles the bus navigation exit dialog. Button 0 sets endNavigation, clears the route and runs
 * the optional callback. Any other button resumes the route.
 */
package com.evvavio.views.ui;

import com.velsanix.foundation.utils.DialogClickCallback;
import com.velsanix.foundation.utils.MessageDialog;
import com.velsanix.map.interfaces.MapCommandCallback;

class NaviDialogClickListener extends DialogClickCallback {
    final DXBusNaviViewController controller;
    final MapCommandCallback callback;

    NaviDialogClickListener(DXBusNaviViewController controller, MapCommandCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override // com.velsanix.foundation.utils.DialogClickCallback
    public void OnClick(MessageDialog dialog, int which) {
        super.OnClick(dialog, which);
        // Cleared before the button check, so the dialog reference is dropped whichever button was
        // pressed.
        this.controller.exitDialog = null;
        if (which == 0) {
            this.controller.endNavigation = true;
            this.controller.clearRoute();
            if (this.callback != null) {
                this.callback.run(null);
                return;
            }
            return;
        }
        this.controller.resumeRoute();
        this.controller.exitDialog = null;
    }
}
