/*
 * Opens the metro timeline page after adding the app key as "token" and the configured building id
 * as "bdid" to the entry command. Other commands go to the base handler.
 */
package com.evvavio.mapstate;

import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;

public class MetroTimelineState extends MapState {

	@Override
	public void onEnter(MapCommand cmd) {

		
		String token = MapConfigManager.getInstance().getAppKey();
		// cmd must not be null here, because no replacement command is built.
		cmd.put("token", token);
		
		String bdid = MapConfig.getInstance().buildingId;
		cmd.put("bdid", bdid);
		
		MapViewController.getInstance().openPage2("MetroTimeline", cmd);
	}
	
	@Override
	public void onMessage(MapCommand cmd) {
		super.onMessage(cmd);
	}
}
