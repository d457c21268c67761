/*
 * Drives the POI extra-info page as a map state that uses one page name for both map types and
 * opens it on entry with the entering command. onMessage pushes a route state, pushes a search
 * state with a PoiExtraSearchCallback, or runs extra-info commands in the current page. After an
 * OK search, onSearchResult repacks the results as a showPois command and returns to MapStatePoi
 * through goBackToState, with a PoiExtraBackCallback that runs that command.
 */
package com.evvavio.mapstate;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapType;
import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.api.DXMapApi;
import com.evvavio.dialog.DXPopupWindowManager;
import com.evvavio.views.DXDualMapViewFragment;

public class PoiExtraMapState  extends MapState {

	@Override
	public void init() {
		stateName = "MapStatePoiExtra";
		pageNames.set(MapType.DXMapTypeIndoor.getCode(), "amapPoiExtra");
		pageNames.set(MapType.DXMapTypeOutdoor.getCode(), "amapPoiExtra");
		mapType = MapType.DXMapTypeOutdoor;
	}

	@Override
	public void onEnter(MapCommand cmd) {

		if (cmd == null)
			return;
		
		MapViewController.getInstance().openPage2(getCurrentPageName(), cmd);
	}

	@Override
	public void openPage(boolean back,MapCommandCallback callback) {
		// An open popup stops the page from opening and keeps the callback from the base class.
		if (DXPopupWindowManager.getInstance().currentPopup != null) {
			return;
		}
		super.openPage(back,callback);
	}

	@Override
	public void onMessage(MapCommand command) {
		if (command.command.equals("takeToThere")) {
			startRoute(command);
		} else if (command.command.equals("openSearchPage")) {
			openSearchPage(command);
		}else if (command.command.equals("showPoiExtra")) {
			// A repeated showPoiExtra stays in this state and runs in its page.
			showPoiExtraCommand(command);
		} else {
			super.onMessage(command);
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		((DXDualMapViewFragment)MapViewController.getInstance().getMapFragment()).setCityName("PoiExtra");
	}
	
	//开始路径规划
	protected void startRoute(MapCommand command)
	{
		MapViewController.getInstance().applyRouteParams(command);
		MapViewController.getInstance().resolveTripMode();
		DXMapApi.getInstance().pushMapState("MapStateRoute", command);
	}
	
	//打开搜索页面
	protected void openSearchPage(MapCommand command)
	{
		// The pushed state must be a SearchPageState; the callback is registered under
		// searchPageCallback.
		SearchPageState state = (SearchPageState)DXMapApi.getInstance().pushMapState("MapStateSearchPage", command);
		state.registerCallback("searchPageCallback",new PoiExtraSearchCallback(this));
	}

	//搜索命中后(语音、文字)回调函数
	protected void onSearchResult(MapCommand command)
	{
		 // Only the five search keys are copied into the fresh showPois command.
		 MapCommand cmd = MapCommand.create("showPois");
		 cmd.put("arealType", command.get("arealType"));
		 cmd.put("keyword", command.get("keyword"));
		 cmd.put("resultList", command.get("resultList"));
		 cmd.put("dataType", command.get("dataType"));
		 cmd.put("searchCenterType", command.get("searchCenterType"));
		 // Goes back to the state named MapStatePoi, the name PoiMapState.init assigns, whose
		 // onMessage handles showPois through runInPage.
		 DXMapApi.getInstance().goBackToState("MapStatePoi",new PoiExtraBackCallback(this,cmd));
	}
	//展示POI额外信息
	protected void showPoiExtraCommand(MapCommand command)
	{
		runInPage(command);
	}
}
