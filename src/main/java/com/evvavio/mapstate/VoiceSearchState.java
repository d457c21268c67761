/*
 * Voice search page state: entry adds the configured building id and opens the voice search page.
 * "startListeningVoice" and "stopListeningVoice" start and stop IatManager, and other commands go
 * to the base handler.
 */
package com.evvavio.mapstate;

import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.api.DXMapApi;
import com.evvavio.utlis.IatManager;

public class VoiceSearchState extends MapState {

	
	@Override
	public void onEnter(MapCommand cmd) {
		String bdid = MapConfig.getInstance().buildingId;
		// cmd must be non-null here, because no replacement command is built.
		cmd.put("bdid", bdid);
		MapViewController.getInstance().openPage2("VoiceSearchPage", cmd);
	}
	
	@Override
	public void onMessage(MapCommand cmd) {
		if(cmd.command.equals("startListeningVoice")) {
			startListening(cmd);
			// Returns early so the listening commands never reach the base handler.
			return;
		}
		
		if(cmd.command.equals("stopListeningVoice")) {
			stopListening(cmd);
			return;
		}
		
		super.onMessage(cmd);
	}

	protected void pushVoiceSearch(MapCommand cmd) {
		
		// Pushes a further voice search state whose result comes back as "showPois" through
		// VoiceSearchShowPoisCallback.
		VoiceSearchState msg = (VoiceSearchState)DXMapApi.getInstance().pushMapState("MapStateVoiceSearch", cmd);
		msg.registerCallback("voiceSearchCallback", new VoiceSearchShowPoisCallback(this));
	}
	
	protected void startListening(MapCommand cmd) {
		IatManager.getInstance().start();
	}
	
	protected void stopListening(MapCommand cmd) {
		IatManager.getInstance().stop();
	}
}
