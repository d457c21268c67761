package com.evvavio.mapstate;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.evvavio.api.DXMapApi;

/**
 * Like SearchPageSelectPoiCallback for voice input. Only the areal type and keyword are relayed, with no
 * data type or result list.
 */
class VoiceSearchPageCallback extends MapCommandCallback {

	final SearchState state;
	
	VoiceSearchPageCallback(SearchState state) {
		super();
		this.state = state;
	}
	
	@Override
	public void run(MapCommand msg) {
		
		String ret = (String)msg.get("retVal");
		
		if(ret.equals("OK")) {
			
			MapCommand callback = MapCommand.invokeCallback("selectPoiCallback");
			
			callback.put("retVal", ret);
			callback.put("arealType", msg.get("arealType"));
			callback.put("keyword", msg.get("keyword"));
			
			DXMapApi.getInstance().getCurrentState().postMessage(callback);
		}
	}

}
