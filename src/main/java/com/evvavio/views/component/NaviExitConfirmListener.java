/*
 * Dialog callback for NaviExitConfirmDialog: after the base MessageDialog handling runs, a click
 * at position 1 calls the owner's onConfirmExit, and any other position does nothing more.
 */
package com.evvavio.views.component;

import com.velsanix.foundation.utils.DialogClickCallback;
import com.velsanix.foundation.utils.MessageDialog;

class NaviExitConfirmListener extends DialogClickCallback {

    final NaviExitConfirmDialog owner;

    NaviExitConfirmListener(NaviExitConfirmDialog exitConfirmDialog) {
        this.owner = exitConfirmDialog;
    }

    @Override
    public void OnClick(MessageDialog view, int clickPos) {
        super.OnClick(view, clickPos);

        if (clickPos == 1) {
            owner.onConfirmExit();
        }
    }
}
