/*
 * Relays an "OK" search page result to the current state as a "selectPoiCallback" command. The
 * command carries the data type, areal type, keyword, result list and search center type.
 * SearchState registers this class under "searchPageCallback", and results other than "OK" produce
 * nothing.
 */
package com.evvavio.mapstate;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.evvavio.api.DXMapApi;

class SearchPageSelectPoiCallback extends MapCommandCallback {

	final SearchState state;
	
	SearchPageSelectPoiCallback(SearchState state) {
		super();
		this.state = state;
	}
	
	@Override
	public void run(MapCommand msg) {
		
		String ret = (String)msg.get("retVal");
		
		if(ret.equals("OK")) {
		
			MapCommand callback = MapCommand.invokeCallback("selectPoiCallback");
			
			callback.put("retVal", ret);
			callback.put("dataType", msg.get("dataType"));
			callback.put("arealType", msg.get("arealType"));
			callback.put("keyword", msg.get("keyword"));
			callback.put("resultList", msg.get("resultList"));
			
			callback.put("searchCenterType", msg.get("searchCenterType"));
			
			DXMapApi.getInstance().getCurrentState().postMessage(callback);
		}
	}

}
