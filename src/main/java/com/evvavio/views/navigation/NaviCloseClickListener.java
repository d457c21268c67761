/*
 * Click handler for the arrival card's close button. It destroys the shared NavigationSession
 * first, then calls DXMapApi goBack with true and null.
 */
package com.evvavio.views.navigation;

import android.view.View;

import com.evvavio.api.DXMapApi;
import com.evvavio.model.NavigationSession;

class NaviCloseClickListener implements View.OnClickListener {

	final AMapDriveNaviViewController controller;

	NaviCloseClickListener(AMapDriveNaviViewController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View view) {
		NavigationSession.getInstance().destroy();
		DXMapApi.getInstance().goBack(true, null);
	}
}
