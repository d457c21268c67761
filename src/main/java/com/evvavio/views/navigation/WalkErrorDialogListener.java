/*
 * Handles clicks on the network-error dialog. After the base click handling, button index 0
 * unpauses the walk controller, destroys the shared NavigationSession and goes back. Any other
 * index does nothing more.
 */
package com.evvavio.views.navigation;

import com.velsanix.foundation.utils.DialogClickCallback;
import com.velsanix.foundation.utils.MessageDialog;
import com.evvavio.api.DXMapApi;
import com.evvavio.model.NavigationSession;

class WalkErrorDialogListener extends DialogClickCallback {

	final WalkRouteCallback owner;

	WalkErrorDialogListener(WalkRouteCallback owner) {
		this.owner = owner;
	}

	@Override
	public void OnClick(MessageDialog dialog, int whichButton) {
		super.OnClick(dialog, whichButton);
		if (whichButton == 0) {
			owner.controller.paused2 = false;
			NavigationSession.getInstance().destroy();
			DXMapApi.getInstance().goBack(true, null);
		}
	}
}
