/*
 * Default browsing state of the map. It opens the outdoor page on entry, centred either on the
 * user's indoor fix in follow mode or as the caller's command or the config centre dictate. It
 * switches to follow mode once, on the first valid fix. Page messages are dispatched by command
 * name, mostly by pushing another state and registering a callback that later calls back into
 * showPois or openSharePosition on this instance. The initialFollow flag is shared by onEnter and
 * updateLocation: whichever applies follow mode first clears it for both.
 */
package com.evvavio.mapstate;

import android.util.Log;

import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.foundation.utils.MessageDialog;
import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.location.api.LocationState;
import com.velsanix.map.fragment.DXMapViewFragment;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapType;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.map.interfaces.UserTrackingMode;
import com.evvavio.api.DXMapApi;
import com.evvavio.api.EvvaVio;
import com.velsanix.location.api.LocationConfig;

public class MapScanState extends MapState {
	/**
	 * Cleared after the first switch to follow mode, in either updateLocation or onEnter, so later
	 * fixes do not apply follow mode again.
	 */
	protected boolean initialFollow = true;
	
	public MapScanState(){

	}
	
	@Override
	public void init(){
		// pageNames is indexed by each MapType's code, giving this state one page name for indoor
		// and one for outdoor; the state starts on outdoor.
		stateName = "MapStateScan";
		pageNames.set(MapType.DXMapTypeIndoor.getCode(), "MapPage");
		pageNames.set(MapType.DXMapTypeOutdoor.getCode(), "amap");
		mapType = MapType.DXMapTypeOutdoor;
	}
	
	@Override
	public void updateLocation(LocationState locationState){
		//首次获得有效定位时切换为跟随模式
		if (initialFollow) {
			DXMapViewFragment mapViewFragment = MapViewController.getInstance().getMapFragment();
			DXIntegratedLocationManager locationManager = DXIntegratedLocationManager.getInstance();
			// A fix counts as valid when it has a non-empty resultId or positionMode equals 1;
			// until such a fix arrives, initialFollow stays true and every later call checks
			// again.
			if (locationState.resultId.length() > 0 || locationState.positionMode == 1) {
				mapViewFragment.applyTrackingMode(UserTrackingMode.DXUserTrackingModeFollow);
				this.initialFollow = false;
			}
		}
		// The base handling runs on every fix, whether or not follow mode was just applied.
		super.updateLocation(locationState);
	}
	
	@Override
	public void onEnter(MapCommand command){
		// mapType is reset to outdoor on every entry, whatever moveToLocation may have switched it
		// to before.
		this.mapType = MapType.DXMapTypeOutdoor;
		DXIntegratedLocationManager locationManager = DXIntegratedLocationManager.getInstance();
		// The floor number of the current fix is converted to a floor id through MapConfig; only
		// the indoor branch uses it.
		String currentFloorId = MapConfig.getInstance().getFloorName(locationManager.mLocationResult.floor);
		// The page is centred on the user only on an indoor first entry; on any other entry the
		// caller's command is used, unless showAmapIndoor replaces it.
		if (initialFollow && locationManager.isIndoor()) {
			UserTrackingMode mode = UserTrackingMode.DXUserTrackingModeFollow;
			MapViewController.getInstance().getMapFragment().applyTrackingMode(mode);
			MapCommand nc = MapCommand.create("initPage");
			nc.put("type", "lookat");
			nc.put("lon", locationManager.mLocationResult.longitude);
			nc.put("lat", locationManager.mLocationResult.latitude);
			nc.put("floorId", currentFloorId);
			nc.put("level", 20);
			nc.put("userTrackingMode", mode.getCode());
			// In this branch the new initPage command takes the place of the caller's command, and
			// follow mode is set both on the fragment and in the command's userTrackingMode.
			MapViewController.getInstance().openPage2(getCurrentPageName(), nc);
			// Stops updateLocation from applying follow mode a second time.
			this.initialFollow = false;
		}else{
			// With showAmapIndoor set, the caller's command is replaced by a lookat on the
			// configured map centre at level 19 with tracking off.
			if(LocationConfig.getInstance().showAmapIndoor){
				command = MapCommand.create("initPage");
				command.put("type", "lookat");
				command.put("lon", MapConfig.getInstance().center.lng);
				command.put("lat", MapConfig.getInstance().center.lat);
				command.put("level", 19);
				command.put("userTrackingMode", UserTrackingMode.DXUserTrackingModeNone.getCode());
			}
			MapViewController.getInstance().openPage2(getCurrentPageName(), command);
		}
	}

	/**
	 * Recentres the map on the latest fix with the given tracking mode. Example: indoor fix,
	 * showAmapIndoor off, current mapType outdoor, so the target is indoor; the types differ, so
	 * setMapType switches to indoor and the fragment is moved directly. A second call with the
	 * same indoor fix finds equal types and sends a level-20 lookat through runInPage instead.
	 */
	protected void moveToLocation(UserTrackingMode trackingMode) {

		DXIntegratedLocationManager locationManager = DXIntegratedLocationManager.getInstance();
		String currentFloorId = MapConfig.getInstance().getFloorName(locationManager.mLocationResult.floor);
		MapType mapType;
		if(locationManager.isIndoor())
			mapType = MapType.DXMapTypeIndoor;
		else
			mapType = MapType.DXMapTypeOutdoor;

		// This check comes after the indoor test, so showAmapIndoor forces outdoor even for an
		// indoor fix.
		if(LocationConfig.getInstance().showAmapIndoor)
			mapType = MapType.DXMapTypeOutdoor;
		if(this.mapType != mapType){
			setMapType(mapType);
			MapCommand nc = MapCommand.create("initPage");
			nc.put("type", "lookat");
			nc.put("lon", locationManager.mLocationResult.longitude);
			nc.put("lat", locationManager.mLocationResult.latitude);
			nc.put("floorId", currentFloorId);
			nc.put("level", 20);
			nc.put("userTrackingMode", trackingMode.getCode());
			// The fragment gets the fix's coordinates together with its resultId and resultName.
			MapViewController.getInstance().getMapFragment().setLocationWithMode(locationManager.mLocationResult.longitude, locationManager.mLocationResult.latitude, locationManager.mLocationResult.resultId, locationManager.mLocationResult.resultName, 300, trackingMode);
		}else{
			MapCommand nc = MapCommand.create("initPage");
			nc.put("type", "lookat");
			nc.put("lon", locationManager.mLocationResult.longitude);
			nc.put("lat", locationManager.mLocationResult.latitude);
			nc.put("floorId", currentFloorId);
			nc.put("level", 20);
			nc.put("userTrackingMode", trackingMode.getCode());
			// When the map type is unchanged, the lookat command goes to runInPage and setMapType
			// is not called.
			runInPage(nc);
		}
	}

	@Override
	public void onMessage(MapCommand command){
		// Matching is by exact command name. Unlisted names fall through to MapState.onMessage,
		// while toOutdoorMap, toIndoorMap and changeUserTrackingMode are absorbed here, so the
		// base class never receives them.
		if(command.command.equals("openMainPoiPage")){
			openMainPoiPage(command);
		}else if(command.command.equals("openSearchPage")){
			openSearchPage(command);
		}else if(command.command.equals("openVoiceSearch")){
			openVoiceSearch(command);
		}else if(command.command.equals("openCreateShareGroup")){
			openCreateShareGroup(command);
		}else if(command.command.equals("toOutdoorMap") || command.command.equals("toIndoorMap")){
			//此状态下不处理
		}else if(command.command.equals("showRoute")){
			showRoute(command);
		}else if(command.command.equals("showPoiById")){
			showPoiById(command);
		}else if(command.command.equals("showPois")){
			showPois(command);
		}else if(command.command.equals("showErrorMessage")){
			showErrorMessage(command);
		}else if(command.command.equals("showPoiDetail")){
			showPoiDetail(command);
		}else if(command.command.equals("changeUserTrackingMode")){
			//此状态下不处理
		}else if(command.command.equals("openBuildList")) {
			openBuildList(command);
		}else if (command.command.equals("mapInitFinished")){
			Log.d("MapStateScan", "mapInitFinished");
			//如果界面已经初始化完成，消动画
			EvvaVio.getInstance().dismissGifWindow();//在初始化完成的时候才能消除定位的动画
			MapViewController.getInstance().setCurrentPageSelected(true);
		}else if(command.command.equals("mapInitFailed")) {
			String msg = (String)command.get("msg");
			// 110 here and 120 for the timeout are the codes passed with the two failure
			// notifications.
			EvvaVio.getInstance().notifyMapInitFailed(110, msg);
		}else if(command.command.equals("onWebviewTimeOut")){
			String errorMsg = "内存不足，请清理内存后再再次打开地图";
			EvvaVio.getInstance().notifyMapViewTimeOut(120, errorMsg);
		} else if(command.command.equals("goBack")){
			Object param = command.get("forceGoBack");
			// A missing forceGoBack means false; a value that is present must be a Boolean, or the
			// cast throws.
			boolean forceGoBack = param == null ? false : (Boolean)param;
			// Nothing leaves the map until the user answers the dialog; GoBackDialogListener
			// carries forceGoBack to the goBack call.
			MessageDialog dlg = new MessageDialog(MapViewController.getInstance().activity, "确定退出地图？", "确定", "取消", new GoBackDialogListener(this, forceGoBack));
			dlg.show();
		}else{
			super.onMessage(command);
		}
	}

	/**
	 * Writes the configured buildingId into the caller's own command as "bdid" before pushing the
	 * main POI page; a selection made there comes back through PoiSelectCallback.
	 */
	protected void openMainPoiPage(MapCommand command){
		command.put("bdid", MapConfig.getInstance().buildingId);
		// pushMapState's result is cast to the state type expected for that name; a different type
		// would throw ClassCastException, and the same holds for each push-and-register method
		// below.
		SearchState mainState = (SearchState)DXMapApi.getInstance().pushMapState("MapStateMainPoiPage", command);
		mainState.registerCallback("selectPoiCallback", new PoiSelectCallback(this));
	}

	protected void openSearchPage(MapCommand command){
		SearchPageState searchState = (SearchPageState)DXMapApi.getInstance().pushMapState("MapStateSearchPage", command);
		searchState.registerCallback("searchPageCallback", new SearchPageCallback(this));
	}
	
	protected void openVoiceSearch(MapCommand command){
		VoiceSearchState searchState = (VoiceSearchState)DXMapApi.getInstance().pushMapState("MapStateVoiceSearch", command);
		searchState.registerCallback("voiceSearchCallback", new VoiceSearchCallback(this));
	}
	
	protected void openCreateShareGroup(MapCommand command){
		ShareGroupState dialogState = (ShareGroupState)DXMapApi.getInstance().pushMapState("MapStateCreateShareGroup", command);
		dialogState.registerCallback("sharePositionCallback", new SharePositionCallback(this));
	}
	
	/**
	 * Route parameters are applied and the trip mode resolved on the controller before the route
	 * state is pushed with the same command.
	 */
	protected void showRoute(MapCommand command){
		MapViewController.getInstance().applyRouteParams(command);
		MapViewController.getInstance().resolveTripMode();
		DXMapApi.getInstance().pushMapState("MapStateRoute", command);
	}

	protected void showPoiById(MapCommand command){
		command = MapCommand.create("invokeCallback");
		command.put("arealType", "indoor");
		command.put("dataType", "1");
		command.put("poiIds", "DX0000350310200064");
		command.put("sort", "1");
		command.put("type", "0");
		command.put("filter", "");
		command.put("retVal", "OK");
		command.put("keyword", "西进口");
		command.put("value", "西进口");
		DXMapApi.getInstance().runCommand(command);
	}
	
	/**
	 * Builds a fresh showPois command holding only the listed search fields, so any other keys of
	 * the incoming command are dropped. This path is shared by the search-page, voice-search and
	 * POI-selection callbacks.
	 */
	protected void showPois(MapCommand command){
		MapCommand poisCommand = MapCommand.create("showPois");
		poisCommand.put("arealType", command.get("arealType"));
		poisCommand.put("name", command.get("name"));
		poisCommand.put("keyword", command.get("keyword"));
		poisCommand.put("poiIds", command.get("poiIds"));
		poisCommand.put("value", command.get("value"));
		poisCommand.put("type", command.get("type"));
		poisCommand.put("sort", command.get("sort"));
		poisCommand.put("dataType", command.get("dataType"));
		poisCommand.put("resultList", command.get("resultList"));
		poisCommand.put("searchCenterType", command.get("searchCenterType"));
		poisCommand.put("pushToStack", "false");
		DXMapApi.getInstance().pushMapState("MapStatePoi", poisCommand);
	}
	
	/**
	 * Reuses the POI state with a showErrorMessage command that carries only the keyword.
	 */
	protected void showErrorMessage(MapCommand command){
		MapCommand poisCommand = MapCommand.create("showErrorMessage");
		poisCommand.put("keyword", command.get("keyword"));
		poisCommand.put("pushToStack", "false");
		DXMapApi.getInstance().pushMapState("MapStatePoi", poisCommand);
	}
	
	protected void showPoiDetail(MapCommand command){
		DXMapApi.getInstance().pushMapState("MapStatePoiDetail", command);
	}
	
	/**
	 * 只有一个城市的不弹出列表
	 * **/
	protected void openBuildList(MapCommand command){
		// With zero or one configured buildings, nothing is pushed and the command is left
		// untouched.
		if (MapConfigManager.getInstance().getBuildings().size()<= 1)
			return;
		Log.d("OpenBuildList:click", String.valueOf(System.currentTimeMillis()));
		// The list page receives the app key as "token", plus the building-list URL, provider and
		// version from MapConfigManager, all added to the caller's command.
		command.put("token", MapConfigManager.getInstance().getAppKey());
		command.put("bdlistUrl", MapConfigManager.getInstance().getBuildingListUrl());
		command.put("provider", MapConfigManager.getInstance().getProvider());
		command.put("v", MapConfigManager.getInstance().getVersion());
		BuildingListMapState listState = (BuildingListMapState)DXMapApi.getInstance().pushMapState("MapStateBuildingList", command);
		// A building choice comes back through BuildingChangeCallback, and a metro line choice
		// through MetroLineSelectCallback.
		listState.registerCallback("changeBuildingCallback", new BuildingChangeCallback(this));
		listState.registerCallback("selectMetroLineCallback", new MetroLineSelectCallback(this));
	}
	
	/**
	 * Called by SharePositionCallback; forwards only userId and groupId to the share position
	 * page.
	 */
	protected void openSharePosition(MapCommand command){
		MapCommand shareCommand = MapCommand.create("sharePosition");
		shareCommand.put("userId", command.get("userId"));
		shareCommand.put("groupId", command.get("groupId"));
		shareCommand.put("pushToStack", "false");
		DXMapApi.getInstance().pushMapState("MapStateSharePositionPage", shareCommand);
	}
}
