/*
 * Drives the route planning page: entering sets the outdoor map, opens the route page with the
 * command, marks the state as navigating and turns on MapConfig recording. The navigating flag
 * gates openPage, so the first unblocked call after entry opens the page and clears it, while a
 * later call pops the map state stack instead. onMessage starts real or simulated navigation by
 * pushing navi states, swaps endpoints in place, or pushes an endpoint-editing state with a
 * StartEndPointCallback. showRouteOverlay draws the session's current route when there is one.
 */
package com.evvavio.mapstate;

import com.velsanix.foundation.utils.AppConfig;
import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapType;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.map.interfaces.UserTrackingMode;
import com.evvavio.api.DXMapApi;
import com.evvavio.dialog.DXPopupWindowManager;
import com.evvavio.maproute.BaseRouteMode;
import com.evvavio.maproute.BusStepFactory;
import com.evvavio.model.NavigationSession;
import com.evvavio.overlay.RouteOption;
import com.evvavio.views.DXDualMapViewFragment;

import java.util.ArrayList;
import java.util.List;

public class RouteMapState  extends MapState {
	protected List<BaseRouteMode> routeList = new ArrayList<BaseRouteMode>();
	protected BaseRouteMode currentRoute = null;
	/**
	 * Set in onEnter and cleared by the next openPage that gets past the popup check.
	 */
	protected boolean navigating = false;
	@Override
	public void init() {
		stateName = "MapStateRoute";
		pageNames.set(MapType.DXMapTypeIndoor.getCode(), "amapRoute");
		pageNames.set(MapType.DXMapTypeOutdoor.getCode(), "amapRoute");
		mapType = MapType.DXMapTypeIndoor;
		navigating = false;
	}

	@Override
	public void onEnter(MapCommand command) {
		
		MapViewController viewController = MapViewController.getInstance();
		// The route page opens on the outdoor map, though init sets indoor.
		setMapType(MapType.DXMapTypeOutdoor);
		viewController.openPage2(getCurrentPageName(), command);
		navigating = true;
		MapConfig.getInstance().recordingEnabled = true;
	}

	@Override
	public void openPage(boolean back,MapCommandCallback callback) {
		// The session start time is reset before the popup check, so even a blocked call resets
		// it.
		NavigationSession.getInstance().resetStartTime();
		if (DXPopupWindowManager.getInstance().currentPopup != null) {
			return;
		}

		// With the flag already clear, as on a second openPage after entry, the popup manager is
		// dismissed and only the map state stack is popped, without passing back or callback on.
		if (!navigating) {
			DXPopupWindowManager.getInstance().dismiss();
			DXMapApi.getInstance().goBackOnlyMapStateStack();
		} else {
			navigating = false;
			super.openPage(back,callback);
		}
	}

	@Override
	public void onMessage(MapCommand command) {
		if (command.command.equals("startNavigation")) {
			startNavigation(command);
		} else if (command.command.equals("startSimulate")) {
			startSimulate(command);
		} else if (command.command.equals("changeStartEndPoint")) {
			changeStartEndPoint(command);
		} else if (command.command.equals("reversalStartEndPoint")) {
			reverseStartEndPoint(command);
		} else {
			super.onMessage(command);
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		((DXDualMapViewFragment)MapViewController.getInstance().getMapFragment()).setCityName("路算结果");
	}

	//颠倒起始点
	protected void reverseStartEndPoint(MapCommand command)
	{
		MapViewController viewController = MapViewController.getInstance();
		// Swapping first means the command below takes the new start from the old target and the
		// new target from the old start.
		viewController.swapRouteEndpoints();
		MapCommand cmd = MapCommand.create("setStartEndPoint");
		cmd.put("startLon", viewController.startLon);
		cmd.put("startLat", viewController.startLat);
		cmd.put("startFloorId", (Object) viewController.startFloorId);
		cmd.put("startName", (Object) viewController.startName);
		cmd.put("startAddress", (Object) viewController.startAddress);
		cmd.put("startPoiType", (Object) viewController.startType);
		cmd.put("startPosMode", (Object) viewController.startPosMode);
		cmd.put("targetLon", viewController.targetLon);
		cmd.put("targetLat", viewController.targetLat);
		cmd.put("targetFloorId", (Object) viewController.targetFloorId);
		cmd.put("targetName", (Object) viewController.targetName);
		cmd.put("targetAddress", (Object) viewController.targetAddress);
		cmd.put("targetPoiType", (Object) viewController.targetType);
		cmd.put("targetPosMode", (Object) viewController.targetPosMode);
		NavigationSession.getInstance().clearRoute();

		// Indoor only when both ends are indoor: start "indoor" with target "outdoor" gives the
		// outdoor map.
		MapType mapType = (viewController.startType.equals("indoor")
				 && viewController.targetType.equals("indoor"))? MapType.DXMapTypeIndoor : MapType.DXMapTypeOutdoor;
		viewController.getMapFragment().applyTrackingMode(UserTrackingMode.DXUserTrackingModeNone);

		// A map type change pops the current page and opens the new type's page with the command;
		// otherwise the command runs in the open page.
		if (this.mapType != mapType) {
			setMapType(mapType);
			viewController.popAndOpenPage(getCurrentPageName(), cmd);
		} else {
			runInPage(cmd);
		}
	}
	
	//启动导航
	protected void startNavigation(MapCommand command)
	{
		// With AppConfig enabled, parameters are applied and MapStateNavi is pushed without the
		// command; otherwise a location-state check runs with a GpsStatusCallback holding this
		// state and the command.
		if (AppConfig.getInstance().isEnabled()) {
			MapViewController.getInstance().applyRouteParams(command);
			DXMapApi.getInstance().pushMapState("MapStateNavi");
		} else {
			DXIntegratedLocationManager.getInstance().checkLocationState(new GpsStatusCallback(this, command));
		}
	}
	//模拟导航
	protected void startSimulate(MapCommand command)
	{
		// Simulation applies route parameters and pushes MapStateSimulateNavi without the
		// AppConfig or location checks.
		MapViewController.getInstance().applyRouteParams(command);
		DXMapApi.getInstance().pushMapState("MapStateSimulateNavi");
	}
	//修改起始点
	protected void changeStartEndPoint(MapCommand command)
	{
		// The pushed state must be a ChangeStartEndPointState; the callback goes under
		// changeStartEndPointCallback.
		ChangeStartEndPointState state = (ChangeStartEndPointState)DXMapApi.getInstance().pushMapState("MapStateChangeStartEndPoint", command);
		state.registerCallback("changeStartEndPointCallback",new StartEndPointCallback(this));
	}
	
	/**
	 * Returns true and shows the whole built route when the session holds a current route, false
	 * when it holds none.
	 */
	protected boolean showRouteOverlay()
	{
		RouteOption route = NavigationSession.getInstance().getCurrentRoute();
		if (route != null) {

			BusStepFactory.getInstance().buildRoute(route,this).showAll();
			return true;
		}
		return false;
	}
}
