/*
 * Shows the share position page on the indoor map type with tracking turned off; a null command
 * opens nothing. When paused, it sets a fixed city-name label on the map fragment, which must be a
 * DXDualMapViewFragment.
 */
package com.evvavio.mapstate;

import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapType;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.map.interfaces.UserTrackingMode;
import com.evvavio.views.DXDualMapViewFragment;

public class SharePositionState extends MapState {
	public SharePositionState(){

	}
	
	@Override
	public void init(){
		pageNames.set(MapType.DXMapTypeIndoor.getCode(), "SharePositionPage");
		pageNames.set(MapType.DXMapTypeOutdoor.getCode(), "SharePositionPage");
		mapType = MapType.DXMapTypeIndoor;
	}
	
	@Override
	public void onEnter(MapCommand command){
		if (command == null) {
			return;
		}
		UserTrackingMode mode = UserTrackingMode.DXUserTrackingModeNone;
		// Tracking is turned off on the fragment before the map type is set and the page opens.
		MapViewController.getInstance().getMapFragment().applyTrackingMode(mode);
		setMapType(MapType.DXMapTypeIndoor);
		MapViewController.getInstance().openPage2(getCurrentPageName(), command);
	}
	@Override
	public void onPause(){
		super.onPause();
		// The cast throws if the controller holds any other fragment type.
		DXDualMapViewFragment fragment = (DXDualMapViewFragment)(MapViewController.getInstance().getMapFragment());
		fragment.setCityName("位置共享");
	}
}
