/*
 * Status listener for the drive simulation. onStart and onStop do the same thing: they report the
 * route finished and show the overview when routeState has bit 2 set.
 */
package com.evvavio.views.navigation;

import com.evvavio.api.DXMapApi;
import com.evvavio.model.StatusListener;

class SimulateRouteCallback implements StatusListener {

	final AMapDriveSimulateViewController controller;

	SimulateRouteCallback(AMapDriveSimulateViewController controller) {
		this.controller = controller;
	}

	@Override
	public void onStart() {
		DXMapApi.getInstance().HandleMapRouteFinished();
		// 在页面上额外显示route overview
		if ((controller.routeState & 2) != 0) {
			controller.showOverview();
		}
	}

	@Override
	public void onStop() {
		DXMapApi.getInstance().HandleMapRouteFinished();
		// 在页面上额外显示route overview
		if ((controller.routeState & 2) != 0) {
			controller.showOverview();
		}
	}
}
