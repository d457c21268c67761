/*
 * Hub for point-of-interest search: entry opens the main POI page. "openSearchPage" and
 * "openVoiceSearch" each push a child state with a callback that relays its result back as
 * "selectPoiCallback". Other commands go to the base handler.
 */
package com.evvavio.mapstate;

import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.api.DXMapApi;

public class SearchState extends MapState {

	
	@Override
	public void onEnter(MapCommand cmd) {
		// With no command, one is built holding only the configured building id, so the page still
		// receives a bdid.
		if(cmd == null) {
			cmd = new MapCommand();
			String bdid = MapConfig.getInstance().buildingId;
			cmd.put("bdid", bdid);
		}
		
		MapViewController.getInstance().openPage2("MainPoiPage", cmd);
	}
	
	@Override
	public void onMessage(MapCommand cmd) {
		
		if(cmd.command.equals("openSearchPage")) {
			
			pushSearchPage(cmd);
		} else if(cmd.command.equals("openVoiceSearch")) {
			
			this.pushVoiceSearch(cmd);
		} else {
			
			super.onMessage(cmd);
		}
	}
	
	protected void pushSearchPage(MapCommand cmd) {
		// The callback is registered on the pushed child state, whose CallbackHandler later finds
		// it under this name.
		SearchPageState msState = (SearchPageState)DXMapApi.getInstance().pushMapState("MapStateSearchPage", cmd);
		msState.registerCallback("searchPageCallback", new SearchPageSelectPoiCallback(this));
	}
	
	protected void pushVoiceSearch(MapCommand cmd) {
		VoiceSearchState msg = (VoiceSearchState)DXMapApi.getInstance().pushMapState("MapStateVoiceSearch", cmd);
		// Registers VoiceSearchPageCallback, not the VoiceSearchShowPoisCallback used by
		// VoiceSearchState.pushVoiceSearch. Voice results therefore reach the current state as
		// "selectPoiCallback".
		msg.registerCallback("voiceSearchCallback", new VoiceSearchPageCallback(this));		
	}
}
