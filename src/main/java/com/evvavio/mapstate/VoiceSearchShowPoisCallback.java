/*
 * On an "OK" voice search result, posts a new "showPois" command with the areal type, data type
 * and keyword to the current state. VoiceSearchState.pushVoiceSearch registers this class, and
 * other results are dropped.
 */
package com.evvavio.mapstate;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.evvavio.api.DXMapApi;

class VoiceSearchShowPoisCallback extends MapCommandCallback {

	final VoiceSearchState state;
	
	VoiceSearchShowPoisCallback(VoiceSearchState state) {
		super();
		this.state = state;
	}
	
	@Override
	public void run(MapCommand msg) {
		String ret = (String)msg.get("retVal");
		
		if(ret.equals("OK")) {
			
			MapCommand response = MapCommand.create("showPois");
			response.put("arealType", msg.get("arealType"));
			response.put("dataType", msg.get("dataType"));
			response.put("keyword", msg.get("keyword"));
			
			DXMapApi.getInstance().getCurrentState().postMessage(response);
		}
	}

}
