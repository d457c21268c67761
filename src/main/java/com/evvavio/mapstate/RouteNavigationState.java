/*
 * Runs navigation over the session's current route with steps built by MixedStepFactory, keeping
 * the session's emulator on while the state is active. Entry adds a route scene node, then starts
 * at once if a route is ready. Otherwise indoor-to-indoor trips plan a route that
 * RouteNavigationListener starts, and other trips open the outdoor page. Finish events step
 * through the navigator's modes until the last one.
 */
package com.evvavio.mapstate;

import com.velsanix.map.interfaces.DirectionMode;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapType;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.map.interfaces.TripMode;
import com.velsanix.scene.IdGenerator;
import com.velsanix.scene.SceneGroup;
import com.velsanix.scene.SceneManager;
import com.evvavio.api.DXMapApi;
import com.evvavio.maproute.MixedStepFactory;
import com.evvavio.maproute.RouteModeManager;
import com.evvavio.model.NavigationSession;
import com.evvavio.overlay.RouteOption;
import com.evvavio.scene.OverlayFactory;
import com.evvavio.views.DXDualMapViewFragment;

public class RouteNavigationState extends MapState {

	
	/**
	 * Null until tryStartNavigation finds a route.
	 */
	protected RouteModeManager navigator = null;
	
	@Override
	public void onEnter(MapCommand cmd) {
		SceneManager sceneMgr = MapViewController.getInstance().getMapFragment().getLocationManager();
		SceneGroup node = OverlayFactory.getInstance().createSceneNode(IdGenerator.generateId(),"导航路线");
		sceneMgr.addChild(sceneMgr.getRoot(), node);
		// Set before the start attempt, so these flags hold on every entry path; onPause turns the
		// emulator off again.
		NavigationSession.getInstance().emulatorEnabled = true;
		NavigationSession.getInstance().rerouteEnabled = false;
		if(tryStartNavigation()) {
			return;
		}
		MapViewController mapViewCtrl = MapViewController.getInstance();
		
		if(mapViewCtrl.directionMode == DirectionMode.DirectionModeIndoorToIndoor) {
			
			TripMode tripMode = MapViewController.getInstance().tripMode;
			// the route is planned first; the listener starts navigation once it is ready
			NavigationSession.getInstance().planRoute(tripMode, null, null, new RouteNavigationListener(this));
			
		} else {
			setMapType(MapType.DXMapTypeOutdoor);
			mapViewCtrl.openPage2(this.getCurrentPageName(), cmd);
			
			
		}

	}
	
	@Override
	public void onMessage(MapCommand cmd) {
		// Handled here, then also passed to the base handler, which ignores it.
		if(cmd.command.equals("onNavigationFinished")) {
			onNavigationFinished(cmd);
		}
		
		if(cmd.command.equals("exitNavigation")) {
			DXMapApi.getInstance().goBackToState("MapStateRoute");
		} else {
			if(cmd.command.equals("onCloseNavigation")) {
				// Sent on to the current page instead of being handled by the state.
				runInPage(cmd);
			} else {
				super.onMessage(cmd);
			}
		}
	
		
	
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		((DXDualMapViewFragment)MapViewController.getInstance().getMapFragment()).setCityName("导航路线");
		NavigationSession.getInstance().emulatorEnabled = false;
		MapViewController.getInstance().getViewListener().onPageHidden();
	}
	
	public void onNavigationFinished(MapCommand cmd) {
		
		// -1 means no step is selected, so there is nothing to advance.
		if(navigator.getSelectedIndex() == -1) {
			return;
		}
		
		int count = navigator.getModeCount();
		int targetIndex = navigator.getSelectedIndex() + 1;
		
		// With 4 modes and step 2 selected, target 3 is selected. From step 3 the target equals
		// the count, so the page gets "onNavigationFinished", the title announces arrival and the
		// navigator resets.
		if(targetIndex < count) {
			this.navigator.select(targetIndex);
		} else {
			
			MapCommand notify = MapCommand.create("onNavigationFinished");
			this.runInPage(notify);
			
			MapViewController.getInstance().getViewListener().onPageTitleChanged("到达目的地，导航结束");
			this.navigator.reset();
		}
	}
	
	protected boolean tryStartNavigation() {
		RouteOption route = NavigationSession.getInstance().getCurrentRoute();
		if(route != null) {
			// The low-volume warning comes before guidance begins.
			checkVolume();
			// Each successful call replaces the previous navigator.
			navigator = MixedStepFactory.getInstance().buildRoute(route, this);
			navigator.showAll();
			navigator.select(0);
			return true;
		}
		
		return false;
	}
}
