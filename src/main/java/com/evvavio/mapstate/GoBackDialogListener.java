/*
 * Handles the exit-confirmation dialog that MapScanState shows on "goBack". On button index 0 it
 * turns off QR-code location and then asks the map API to go back, passing forceGoBack unchanged.
 */
package com.evvavio.mapstate;

import com.velsanix.foundation.utils.DialogClickCallback;
import com.velsanix.foundation.utils.MessageDialog;
import com.velsanix.location.api.DXIntegratedLocationManager;
import com.evvavio.api.DXMapApi;

class GoBackDialogListener extends DialogClickCallback {
	final MapScanState mapState;
	final boolean forceGoBack;

	GoBackDialogListener(MapScanState mapState, boolean forceGoBack) {
		this.mapState = mapState;
		this.forceGoBack = forceGoBack;
	}

	@Override
	public void OnClick(MessageDialog dialog, int which){
		super.OnClick(dialog, which);
		// Any other button index gets only the base-class handling.
		if(which == 0){
			DXIntegratedLocationManager.getInstance().setEnableQRCode(false);
			DXMapApi.getInstance().goBack(forceGoBack, null);
		}
	}
}
