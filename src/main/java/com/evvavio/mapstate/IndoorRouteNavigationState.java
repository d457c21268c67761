/*
 * Runs indoor step-by-step navigation over the session's current route. On entry it adds a scene
 * node for the route and starts at once if a route is ready. Otherwise indoor-to-indoor trips plan
 * a route and let IndoorNavigationListener start navigation, while other trips open the outdoor
 * page. Location updates and finish events then drive the RouteModeManager built by
 * tryStartNavigation.
 */
package com.evvavio.mapstate;

import com.velsanix.location.api.LocationState;
import com.velsanix.map.interfaces.DirectionMode;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapType;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.map.interfaces.TripMode;
import com.velsanix.scene.IdGenerator;
import com.velsanix.scene.SceneGroup;
import com.velsanix.scene.SceneManager;
import com.evvavio.api.DXMapApi;
import com.evvavio.maproute.BaseRouteMode;
import com.evvavio.maproute.RouteModeManager;
import com.evvavio.maproute.SubwayStepFactory;
import com.evvavio.model.NavigationSession;
import com.evvavio.overlay.RouteOption;
import com.evvavio.scene.OverlayFactory;
import com.evvavio.views.DXDualMapViewFragment;

import java.util.ArrayList;
import java.util.List;

public class IndoorRouteNavigationState extends MapState {

	protected List<BaseRouteMode> routes = new ArrayList<BaseRouteMode>();
	
	protected BaseRouteMode currentRoute = null;
	protected int routeIndex = -1;
	/**
	 * Null until tryStartNavigation finds a route; updateLocation skips forwarding while it is
	 * null.
	 */
	protected RouteModeManager navigator = null;
	
	@Override
	public void updateLocation(LocationState state) {
		if(navigator != null) {
			navigator.dispatchLocation(state);		
		}
	}
	
	@Override
	public void onEnter(MapCommand cmd) {
		SceneManager sceneMgr = MapViewController.getInstance().getMapFragment().getLocationManager();
		SceneGroup node = OverlayFactory.getInstance().createSceneNode(IdGenerator.generateId(),"导航路线");
		// The node is added before any route exists, so it is already in place when the navigator
		// draws.
		sceneMgr.addChild(sceneMgr.getRoot(), node);
		
		if(tryStartNavigation()) {
			return;
		}
		
		// These flags are set only when no route is ready yet; an immediate start leaves them as
		// they were.
		NavigationSession.getInstance().trackingEnabled = true;
		NavigationSession.getInstance().rerouteEnabled = false;
		MapViewController mapViewCtrl = MapViewController.getInstance();
		
		if(mapViewCtrl.directionMode == DirectionMode.DirectionModeIndoorToIndoor) {
			
			TripMode tripMode = MapViewController.getInstance().tripMode;
			// the route is planned first; the listener starts navigation once it is ready
			NavigationSession.getInstance().planRoute(tripMode, null, null, new IndoorNavigationListener(this));
			
		} else {
			// The page name then comes from the outdoor slot of pageNames.
			setMapType(MapType.DXMapTypeOutdoor);
			mapViewCtrl.openPage2(this.getCurrentPageName(), cmd);
			
			
		}

	}
	
	@Override
	public void onMessage(MapCommand cmd) {
		if(cmd.command.equals("onNavigationFinished")) {
			onNavigationFinished(cmd);
		}
		
		// An "onNavigationFinished" command also reaches this check and, not being
		// "exitNavigation", goes on to the base handler, which ignores it.
		if(cmd.command.equals("exitNavigation")) {
			DXMapApi.getInstance().goBackToState("MapStateRoute");
		} else {
			super.onMessage(cmd);
		}
	
		
	
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		((DXDualMapViewFragment)MapViewController.getInstance().getMapFragment()).setCityName("导航路线");
		NavigationSession.getInstance().trackingEnabled = false;
		MapViewController.getInstance().getViewListener().onPageHidden();
	}
	
	public void onNavigationFinished(MapCommand cmd) {
		
		// -1 means no step is selected, so there is nothing to advance from.
		if(navigator.getSelectedIndex() == -1) {
			return;
		}
		
		int count = navigator.getModeCount();
		int targetIndex = navigator.getSelectedIndex() + 1;
		
		// Advances one step at a time. With 3 modes and step 1 selected, target 2 is selected.
		// From step 2, target 3 equals the count, so navigation ends: the page is told, the title
		// changes and the navigator is reset.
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
			// Warns about low volume before guidance starts.
			checkVolume();
			navigator = SubwayStepFactory.getInstance().buildRoute(route, this);
			// Shows every step, then focuses the first one.
			navigator.showAll();
			navigator.select(0);
			return true;
		}
		
		return false;
	}
	
	private int lastStepIndex = -1;
}
