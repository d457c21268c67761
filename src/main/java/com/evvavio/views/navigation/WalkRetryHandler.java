/*
 * Posted by WalkRouteRetryCallback.onStop. On any message it calls finishWalkNavi on the walk
 * controller through the owner chain.
 */
package com.evvavio.views.navigation;

import android.os.Handler;
import android.os.Message;

class WalkRetryHandler extends Handler {

	final WalkRouteRetryCallback owner;

	WalkRetryHandler(WalkRouteRetryCallback owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.owner.controller.finishWalkNavi();
	}
}
