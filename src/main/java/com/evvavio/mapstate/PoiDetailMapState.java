/*
 * Drives the POI detail page as one state on the map state stack. init names the state and gives
 * indoor and outdoor the same page, and onEnter opens that page with the entering command.
 * onMessage routes page commands: routing and extra info push new states, and detail display runs
 * in the current page. Searching pushes a search state with a PoiDetailSearchCallback. On an OK
 * result that callback calls onSearchResult, which repacks the results as a showPois command and
 * calls goBack with a PoiDetailBackCallback that runs it.
 */
package com.evvavio.mapstate;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapType;
import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.api.DXMapApi;
import com.evvavio.dialog.DXPopupWindowManager;
import com.evvavio.views.DXDualMapViewFragment;

public class PoiDetailMapState extends MapState{
	@Override
	public void init() {
		stateName = "MapStatePoiDetail";
		pageNames.set(MapType.DXMapTypeIndoor.getCode(), "amapPoiDetail");
		pageNames.set(MapType.DXMapTypeOutdoor.getCode(), "amapPoiDetail");
		mapType = MapType.DXMapTypeOutdoor;
	}

	@Override
	public void onEnter(MapCommand cmd) {

		// With no command the state opens no page.
		if (cmd == null)
			return;
		
		MapViewController.getInstance().openPage2(getCurrentPageName(), cmd);
	}

	@Override
	public void openPage(boolean back,MapCommandCallback callback) {
		// A visible popup blocks opening, and the callback is then never passed to the base class.
		if (DXPopupWindowManager.getInstance().currentPopup != null) {
			return;
		}
		super.openPage(back,callback);
	}

	@Override
	public void onMessage(MapCommand command) {
		// Names not matched here fall through to the base handler.
		if (command.command.equals("takeToThere")) {
			startRoute(command);
		} else if (command.command.equals("openSearchPage")) {
			openSearchPage(command);
		}else if (command.command.equals("showPoiDetail")) {
			showPoiDetailCommand(command);
		}else if (command.command.equals("showPoiExtra")) {
			showPoiExtraCommand(command);
		} else {
			super.onMessage(command);
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		((DXDualMapViewFragment)MapViewController.getInstance().getMapFragment()).setCityName("Poi详情");
	}
	
	//开始路径规划
	protected void startRoute(MapCommand command)
	{
		// Route parameters go onto the shared controller and the trip mode is resolved before
		// MapStateRoute is pushed with the same command.
		MapViewController.getInstance().applyRouteParams(command);
		MapViewController.getInstance().resolveTripMode();
		DXMapApi.getInstance().pushMapState("MapStateRoute", command);
	}
	
	//打开搜索页面
	protected void openSearchPage(MapCommand command)
	{
		// The cast requires MapStateSearchPage to resolve to a SearchPageState; the callback is
		// registered on the state just pushed.
		SearchPageState state = (SearchPageState)DXMapApi.getInstance().pushMapState("MapStateSearchPage", command);
		state.registerCallback("searchPageCallback",new PoiDetailSearchCallback(this));
	}

	//搜索命中后(语音、文字)回调函数
	protected void onSearchResult(MapCommand command)
	{
		 // Only these five keys carry over, so retVal and any other result fields are dropped.
		 MapCommand cmd = MapCommand.create("showPois");
		 cmd.put("arealType", command.get("arealType"));
		 cmd.put("keyword", command.get("keyword"));
		 cmd.put("resultList", command.get("resultList"));
		 cmd.put("dataType", command.get("dataType"));
		 cmd.put("searchCenterType", command.get("searchCenterType"));
		 DXMapApi.getInstance().goBack(true,new PoiDetailBackCallback(this,cmd));
	}
	//展示POI详情
	protected void showPoiDetailCommand(MapCommand command)
	{
		runInPage(command);
	}
	//展示POI额外信息
	protected void showPoiExtraCommand(MapCommand command)
	{
		DXMapApi.getInstance().pushMapState("MapStatePoiExtra", command);
	}
}
