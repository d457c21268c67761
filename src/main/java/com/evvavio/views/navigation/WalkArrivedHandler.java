/*
 * On any message, whatever its content, it runs finishWalkNavi on the walk controller reached
 * through its WalkRouteRetryCallback.
 */
package com.evvavio.views.navigation;

import android.os.Handler;
import android.os.Message;

class WalkArrivedHandler extends Handler {

	final WalkRouteRetryCallback owner;

	WalkArrivedHandler(WalkRouteRetryCallback owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.owner.controller.finishWalkNavi();
	}
}
