/*
 * Action for the walk arrival button. It marks the controller arrived and reports the route
 * finished directly, without finishWalkNavi's paused check.
 */
package com.evvavio.views.navigation;

import com.evvavio.api.DXMapApi;
import com.evvavio.views.component.ActionCallback;

class WalkArrivedCallback implements ActionCallback {

	final AMapWalkNaviViewController controller;

	WalkArrivedCallback(AMapWalkNaviViewController controller) {
		this.controller = controller;
	}

	@Override
	public void onAction() {
		controller.arrived = true;
		DXMapApi.getInstance().HandleMapRouteFinished();
	}
}
