/*
 * Both onStart and onStop set arrived and then post a message to a new handler. Because a new
 * Handler binds to the calling thread's Looper, finishWalkNavi runs later on that thread.
 */
package com.evvavio.views.navigation;

import com.evvavio.model.StatusListener;

class WalkRouteRetryCallback implements StatusListener {

	final WalkRouteCallback owner;

	WalkRouteRetryCallback(WalkRouteCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onStart() {
		owner.controller.arrived = true;
		new WalkArrivedHandler(this).obtainMessage(0, null).sendToTarget();
	}

	@Override
	public void onStop() {
		owner.controller.arrived = true;
		new WalkRetryHandler(this).obtainMessage(0, null).sendToTarget();
	}
}
