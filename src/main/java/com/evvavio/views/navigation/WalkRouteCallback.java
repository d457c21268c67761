/*
 * Route-request listener for walking navigation. Only showMessage and selectItem act; the other
 * overlay callbacks are empty. Selecting a route starts navigation in mode 1 with a
 * WalkRouteRetryCallback, which later sets arrived on the controller.
 */
package com.evvavio.views.navigation;

import com.velsanix.foundation.utils.MessageDialog;
import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.model.NavigationSession;
import com.evvavio.model.OverlayListener;
import com.evvavio.overlay.RouteOptionList;

class WalkRouteCallback implements OverlayListener {

	final AMapWalkNaviViewController controller;

	WalkRouteCallback(AMapWalkNaviViewController controller) {
		this.controller = controller;
	}

	@Override
	public void showItem(RouteOptionList options, int index) {
		
	}

	@Override
	public void showMessage(String message) {
		// The passed message is not shown: the dialog shows a fixed poor-network text on
		// MapViewController's activity, and WalkErrorDialogListener handles the click.
		MessageDialog dialog = new MessageDialog(MapViewController.getInstance().activity,
				"网络不佳，请稍后再试", "确定", "",new WalkErrorDialogListener(this));
		dialog.show();
	}

	@Override
	public void highlightItem(RouteOptionList options, int index) {
		
	}

	@Override
	public void selectItem(RouteOptionList options, int index) {
		NavigationSession.getInstance().startNavigation(1,new WalkRouteRetryCallback(this));
	}

	@Override
	public void focusItem(RouteOptionList options, int index) {
		
	}

	@Override
	public void unfocusItem(RouteOptionList options, int index) {
		
	}

	@Override
	public void removeItem(RouteOptionList options, int index) {
		
	}
}
