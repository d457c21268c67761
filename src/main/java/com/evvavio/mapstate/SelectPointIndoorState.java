/*
 * Point-selection state pushed by SelectPointState on changeToIndoor; both map types use the same
 * page name, so only the command and map type vary. With showAmapIndoor set, an indoor request
 * becomes a lookat on the configured centre at level 18 with tracking off, and the type is forced
 * to outdoor. Otherwise arealType picks the type and "hzc" is set on the command.
 */
package com.evvavio.mapstate;

import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapType;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.map.interfaces.UserTrackingMode;
import com.velsanix.location.api.LocationConfig;

public class SelectPointIndoorState extends MapState {
	
	public SelectPointIndoorState(){

	}
	
	@Override
	public void init(){
		pageNames.set(MapType.DXMapTypeIndoor.getCode(), "SelectPoint");
		pageNames.set(MapType.DXMapTypeOutdoor.getCode(), "SelectPoint");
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
			// Outdoor is set here whatever arealType was.
			setMapType(MapType.DXMapTypeOutdoor);
		}else{
			setMapType(((String)command.get("arealType")).equals("indoor") ? MapType.DXMapTypeIndoor : MapType.DXMapTypeOutdoor);
			// hzc is added to the caller's own command object before the page opens.
			command.put("hzc", "true");
		}
		
		MapViewController.getInstance().openPage2(getCurrentPageName(), command);
	}
}
