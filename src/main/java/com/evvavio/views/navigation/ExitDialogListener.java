/*
 * Handles the walk simulation's message dialog. Button 0 clears the controller's paused3 flag,
 * destroys the shared NavigationSession and calls DXMapApi goBack with true. Other buttons get
 * only the base class handling.
 */
package com.evvavio.views.navigation;

import com.velsanix.foundation.utils.DialogClickCallback;
import com.velsanix.foundation.utils.MessageDialog;
import com.evvavio.api.DXMapApi;
import com.evvavio.model.NavigationSession;

class ExitDialogListener extends DialogClickCallback {
    final WalkSimulateListener listener;

    ExitDialogListener(WalkSimulateListener listener) {
        this.listener = listener;
    }

    @Override // com.velsanix.foundation.utils.DialogClickCallback
    public void OnClick(MessageDialog messageDialog, int i) {
        super.OnClick(messageDialog, i);
        if (i == 0) {
            listener.controller.paused3 = false;
            NavigationSession.getInstance().destroy();
            DXMapApi.getInstance().goBack(true, null);
        }
    }
}
