/*
 * Start/end point selection state, with separate page names for indoor and outdoor. On entry it
 * chooses the map type and command: with showAmapIndoor set, an indoor request becomes a lookat on
 * the configured centre at level 18 and the type is forced to outdoor. Otherwise arealType picks
 * the type and "hzc" is set. openPage dismisses an open popup instead of opening the page.
 * changeToIndoor pushes the indoor selection state, and the point picked there comes back through
 * SelectPointCallback.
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
import com.velsanix.location.api.LocationConfig;

public class SelectPointState extends MapState {
	public SelectPointState(){

	}
	
	@Override
	public void init(){
		pageNames.set(MapType.DXMapTypeIndoor.getCode(), "SelectPoint");
		pageNames.set(MapType.DXMapTypeOutdoor.getCode(), "AMap_Select_Point");
		mapType = MapType.DXMapTypeIndoor;
	}
	
	@Override
	public void onEnter(MapCommand command){
		// A null command opens nothing.
		if (command == null) {
			return;
		}
		if(LocationConfig.getInstance().showAmapIndoor){
			// Any arealType other than "indoor" counts as outdoor.
			MapType mapType = ((String)command.get("arealType")).equals("indoor") ? MapType.DXMapTypeIndoor : MapType.DXMapTypeOutdoor;
			if(mapType == MapType.DXMapTypeIndoor){
				command = command.copy();
				command.put("type", "lookat");
				command.put("lon", MapConfig.getInstance().center.lng);
				command.put("lat", MapConfig.getInstance().center.lat);
				command.put("level", 18);
				command.put("userTrackingMode", UserTrackingMode.DXUserTrackingModeNone.getCode());
			}else{
				command.copy();
			}
			setMapType(MapType.DXMapTypeOutdoor);
		}else{
			setMapType(((String)command.get("arealType")).equals("indoor") ? MapType.DXMapTypeIndoor : MapType.DXMapTypeOutdoor);
			command.put("hzc", "true");
		}
		
		MapViewController.getInstance().openPage2(getCurrentPageName(), command);
	}
	
	@Override
    public void openPage(boolean animated, MapCommandCallback callback){
		// While a popup is showing, this call only dismisses it; the page is not opened and the
		// callback is not passed on.
		if(DXPopupWindowManager.getInstance().currentPopup != null){
			DXPopupWindowManager.getInstance().dismiss();
		}else{
			super.openPage(animated, callback);
		}
    }
	
	@Override
	public void onMessage(MapCommand command){
		if(command.command.equals("changeToIndoor")){
			SelectPointIndoorState indoorState = (SelectPointIndoorState)DXMapApi.getInstance().pushMapState("MapStateSelectPointIndoor", command);
			// The callback posts the picked point to the current state as
			// changeStartEndPointCallback.
			indoorState.registerCallback("selectPointCallback", new SelectPointCallback(this));
		}else{
			super.onMessage(command);
		}
	}
}
