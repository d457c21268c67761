/*
 * Drives the POI search results page, whose page name is the same for both map types. onEnter and
 * runInPage pick the map type from the command's arealType and the LocationConfig showAmapIndoor
 * flag; with the flag set, an indoor result is rewritten as a lookat at the MapConfig center,
 * level 18, on the outdoor map. onMessage routes routing, detail, text and voice search, and
 * showPois commands. Both search states report back through callbacks that, on OK, call
 * onSearchResult, which shows the repacked results here.
 */
package com.evvavio.mapstate;

import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapType;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.map.interfaces.UserTrackingMode;
import com.evvavio.api.DXMapApi;
import com.evvavio.dialog.DXPopupWindowManager;
import com.evvavio.views.DXDualMapViewFragment;
import com.velsanix.location.api.LocationConfig;

public class PoiMapState  extends MapState {

	@Override
	public void init() {
		stateName = "MapStatePoi";
		pageNames.set(MapType.DXMapTypeIndoor.getCode(), "amapPoi");
		pageNames.set(MapType.DXMapTypeOutdoor.getCode(), "amapPoi");
		// init starts as indoor, but onEnter sets outdoor before opening the page.
		mapType = MapType.DXMapTypeIndoor;
	}

	@Override
	public void onEnter(MapCommand cmd) {

		// A null command returns before the map type is changed or any page opened.
		if (cmd == null)
			return;

		if (LocationConfig.getInstance().showAmapIndoor) {
			String arealType = (String) cmd.get("arealType");
			// With the flag set, arealType "indoor" turns the command into a lookat at the
			// configured center, level 18, with tracking mode none; other values pass through
			// unchanged.
			if (arealType.equals("indoor")) {
				// Fields are written on the result of copy(), which replaces cmd for the rest of
				// the method.
				cmd = cmd.copy();
				cmd.put("type", (Object) "lookat");
				cmd.put("lon", MapConfig.getInstance().center.lng);
				cmd.put("lat", MapConfig.getInstance().center.lat);
				cmd.put("level", 18);
				cmd.put("userTrackingMode", UserTrackingMode.DXUserTrackingModeNone.getCode());
			}
		} else {
			String arealType = (String) cmd.get("arealType");

		}

		// Both branches end here with the outdoor map type set before the page is opened.
		setMapType(MapType.DXMapTypeOutdoor);
		MapViewController.getInstance().openPage2(getCurrentPageName(), cmd);

	}

	@Override
	public void openPage(boolean back, MapCommandCallback callback) {
		if (DXPopupWindowManager.getInstance().currentPopup != null) {
			return;
		}
		super.openPage(back, callback);
	}

	@Override
	public void onMessage(MapCommand command) {
		if (command.command.equals("takeToThere")) {
			startRoute(command);
		} else if (command.command.equals("openSearchPage")) {
			openSearchPage(command);
		} else if (command.command.equals("openVoiceSearch")) {
			openVoiceSearch(command);
		} else if (command.command.equals("showPoiDetail")) {
			showPoiDetail(command);
		} else if (command.command.equals("showPois")) {
			// showPois runs through the overridden runInPage, which first picks the map type.
			runInPage(command);
		} else {
			super.onMessage(command);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		((DXDualMapViewFragment)MapViewController.getInstance().getMapFragment()).setCityName("搜索结果");
	}
	
	//开始路径规划
	protected void startRoute(MapCommand command)
	{
		// Parameters are applied and trip mode resolved before MapStateRoute is pushed with the
		// same command.
		MapViewController.getInstance().applyRouteParams(command);
		MapViewController.getInstance().resolveTripMode();
		DXMapApi.getInstance().pushMapState("MapStateRoute", command);
	}
	
	@Override
	//在当前地图视图中执行命令
	public void runInPage(MapCommand command)
	{
		// arealType is read before either branch and must be present, since equals is called on
		// it.
		String arealType = (String)command.get("arealType");
		// With showAmapIndoor set the map is outdoor in every case; an indoor command is rewritten
		// on a copy the same way onEnter does it.
		if (LocationConfig.getInstance().showAmapIndoor) {
			setMapType(MapType.DXMapTypeOutdoor);
			if (arealType.equals("indoor")) {
				MapCommand cmd = command.copy();
				cmd.put("type", (Object) "lookat");
				cmd.put("lon", MapConfig.getInstance().center.lng);
				cmd.put("lat", MapConfig.getInstance().center.lat);
				cmd.put("level", 18);
				cmd.put("userTrackingMode", UserTrackingMode.DXUserTrackingModeNone.getCode());
				command = cmd;
			}
			MapType mt = MapType.DXMapTypeOutdoor;
			setMapType(mt);
		} else {
			// Without the flag, arealType "indoor" gives the indoor map and "outdoor" or any other
			// value the outdoor map; setMapType runs only when that differs from mapType.
			MapType mt = arealType.equals("indoor")? MapType.DXMapTypeIndoor : MapType.DXMapTypeOutdoor;
			if (mt != mapType)
				setMapType(mt);
		}
		super.runInPage(command);
	}
	//显示poi详情
	protected void showPoiDetail(MapCommand command)
	{
		// A detail request also applies route parameters and resolves trip mode before
		// MapStatePoiDetail is pushed.
		MapViewController.getInstance().applyRouteParams(command);
		MapViewController.getInstance().resolveTripMode();
		DXMapApi.getInstance().pushMapState("MapStatePoiDetail", command);
	}
	//打开搜索页面
	protected void openSearchPage(MapCommand command) {
		SearchPageState state = (SearchPageState)DXMapApi.getInstance().pushMapState("MapStateSearchPage", command);
		state.registerCallback("searchPageCallback",new PoiSearchPageCallback(this));
	}
	
	protected void openVoiceSearch(MapCommand command) {
		// Voice search uses its own state, cast to VoiceSearchState, with the callback under
		// voiceSearchCallback.
		VoiceSearchState state = (VoiceSearchState)DXMapApi.getInstance().pushMapState("MapStateVoiceSearch", command);
		state.registerCallback("voiceSearchCallback",new PoiVoiceSearchCallback(this));
	}
	
	//搜索命中后(语音、文字)回调函数
	protected void onSearchResult(MapCommand command)
	{
		 // Results are shown in place rather than by going back; only the five search keys reach
		 // the new showPois command.
		 MapCommand cmd = MapCommand.create("showPois");
		 cmd.put("arealType", command.get("arealType"));
		 cmd.put("keyword", command.get("keyword"));
		 cmd.put("dataType", command.get("dataType"));
		 cmd.put("resultList", command.get("resultList"));
		 cmd.put("searchCenterType", command.get("searchCenterType"));
		 this.runInPage(cmd);
	}
}
