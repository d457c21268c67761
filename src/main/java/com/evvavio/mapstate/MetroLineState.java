/*
 * Shows the metro line list page on the outdoor map. Both map types hold the same page name, so
 * getCurrentPageName returns it whichever type is set. A null entry command opens nothing, and
 * pausing retitles the map fragment.
 */
package com.evvavio.mapstate;

import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapType;
import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.views.DXDualMapViewFragment;

public class MetroLineState extends MapState {
	
	@Override
	public void init() {

		super.init();
		stateName = "MapStateMetroLine";
		
		// Both slots exist because PageNameList starts with two entries.
		this.pageNames.set(MapType.DXMapTypeIndoor.getCode(), "amapBDList");
		this.pageNames.set(MapType.DXMapTypeOutdoor.getCode(), "amapBDList");
		
		mapType = MapType.DXMapTypeOutdoor;
	}

	@Override
	public void onEnter(MapCommand cmd) {
		if(cmd == null) {
			return;
		}
		
		MapViewController.getInstance().openPage2(this.getCurrentPageName(), cmd);
		
	}
	
	@Override
	public void onMessage(MapCommand cmd) {
		super.onMessage(cmd);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		((DXDualMapViewFragment)MapViewController.getInstance().getMapFragment()).setCityName("高亮路线");
	}
}
