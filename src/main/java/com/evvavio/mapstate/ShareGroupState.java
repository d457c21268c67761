/*
 * Opens the create-share-group page after adding three values to the entry command: the app key,
 * the building id from the latest location result and the share server URL. Other commands go to
 * the base handler.
 */
package com.evvavio.mapstate;

import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;

public class ShareGroupState extends MapState {

	@Override
	public void onEnter(MapCommand cmd) {
		String token = MapConfigManager.getInstance().getAppKey();
		// cmd must be non-null, because nothing replaces a null command.
		cmd.put("token", token);
		
		String bdid = DXIntegratedLocationManager.getInstance().mLocationResult.resultId;
		cmd.put("bdid", bdid);
		
		String shareServerUrl = MapConfigManager.getInstance().getSharePositionGroupUrl();
		cmd.put("shareServerUrl", shareServerUrl);
		
		MapViewController.getInstance().openPage2("CreateShareGroup", cmd);
	}
	
	@Override
	public void onMessage(MapCommand cmd) {
		super.onMessage(cmd);
	}
}
