/*
 * Exit-dialog adapter for AB navigation: cancelling the exit ends navigation through the
 * controller, and a request to show the confirmation shows no dialog but returns to
 * "MapStateRoute".
 */
package com.evvavio.views.navigation;

import android.content.Context;

import com.evvavio.api.DXMapApi;
import com.evvavio.views.component.NaviExitConfirmDialog;

class ABNaviBackAdapter extends NaviExitConfirmDialog {

	final AMapABNaviViewController controller;

	ABNaviBackAdapter(AMapABNaviViewController controller) {
		this.controller = controller;
	}

	@Override
	public void onCancelExit() {
		controller.onNaviFinished();
	}

	@Override
	public void showExitConfirm(Context context) {
		DXMapApi.getInstance().goBackToState("MapStateRoute");
	}
}
