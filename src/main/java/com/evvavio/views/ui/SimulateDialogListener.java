/*
 * Handles the exit dialog of simulated indoor navigation. Button 0 exits navigation and then runs
 * the optional callback. Any other button restarts the simulation with startSimulating.
 */
package com.evvavio.views.ui;

import com.velsanix.foundation.utils.DialogClickCallback;
import com.velsanix.foundation.utils.MessageDialog;
import com.velsanix.map.interfaces.MapCommandCallback;

class SimulateDialogListener extends DialogClickCallback {
    final DXIndoorSimulateViewController controller;
    final MapCommandCallback callback;

    SimulateDialogListener(DXIndoorSimulateViewController controller, MapCommandCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override // com.velsanix.foundation.utils.DialogClickCallback
    public void OnClick(MessageDialog dialog, int which) {
        super.OnClick(dialog, which);
        // Cleared before the button check, so both outcomes drop the dialog reference.
        this.controller.exitDialog = null;
        if (which == 0) {
            this.controller.exitNavigation();
            if (this.callback != null) {
                this.callback.run(null);
                return;
            }
            return;
        }
        this.controller.startSimulating();
        this.controller.exitDialog = null;
    }
}
