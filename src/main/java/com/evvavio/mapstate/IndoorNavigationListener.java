/*
 * Retries starting indoor navigation on route-overlay events. Every event except showMessage calls
 * tryStartNavigation, which does nothing until NavigationSession has a current route. Once a route
 * exists, each further event builds a new navigator and selects its first step again.
 */
package com.evvavio.mapstate;

import com.evvavio.model.OverlayListener;
import com.evvavio.overlay.RouteOptionList;

class IndoorNavigationListener implements OverlayListener {

	final IndoorRouteNavigationState owner;
	
	IndoorNavigationListener(IndoorRouteNavigationState owner) {
		this.owner = owner;
	}
	@Override
	public void showItem(RouteOptionList list, int index) {
		owner.tryStartNavigation();
	}

	/**
	 * A message alone does not signal a ready route, so no start is tried.
	 */
	@Override
	public void showMessage(String msg) {
		
	}

	@Override
	public void highlightItem(RouteOptionList list, int index) {
		owner.tryStartNavigation();
	}

	@Override
	public void selectItem(RouteOptionList list, int index) {
		owner.tryStartNavigation();
	}

	@Override
	public void focusItem(RouteOptionList list, int index) {
		owner.tryStartNavigation();
	}

	@Override
	public void unfocusItem(RouteOptionList list, int index) {
		owner.tryStartNavigation();
	}

	@Override
	public void removeItem(RouteOptionList list, int index) {
		owner.tryStartNavigation();
	}

}
