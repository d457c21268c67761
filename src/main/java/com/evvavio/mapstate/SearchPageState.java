/*
 * Opens the search page after adding the default building id and the current fix's longitude and
 * latitude to the incoming command. Voice search started from that page pushes the voice search
 * state. Its result comes back through VoiceSearchResultCallback as a showPois message to
 * whichever state is current.
 */
package com.evvavio.mapstate;

import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.api.DXMapApi;

public class SearchPageState extends MapState {
	@Override
	public void onEnter(MapCommand command) {
		// A null command opens nothing.
		if (command == null) {
			return;
		}
		command.put("bdid", MapConfig.getInstance().defaultBuildingId);
		command.put("lon", DXIntegratedLocationManager.getInstance().mLocationResult.longitude);
		command.put("lat", DXIntegratedLocationManager.getInstance().mLocationResult.latitude);
		MapViewController.getInstance().openPage2("SearchPage", command);
	}

	@Override
	public void onMessage(MapCommand command){
		// Only openVoiceSearch is handled here; every other message goes to the base class.
		if(command.command.equals("openVoiceSearch")){
			startVoiceSearch(command);
		}else{
			super.onMessage(command);
		}
	}

	protected void startVoiceSearch(MapCommand command){
		VoiceSearchState searchState = (VoiceSearchState)DXMapApi.getInstance().pushMapState("MapStateVoiceSearch", command);
		searchState.registerCallback("voiceSearchCallback", new VoiceSearchResultCallback(this));
	}

}
