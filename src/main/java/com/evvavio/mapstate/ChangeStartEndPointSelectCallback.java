/*
 * Turns a point picker's result into a "changeStartEndPointCallback" command posted to whichever
 * state is current. Only a retVal of "OK" is relayed; any other result is dropped without a reply.
 */
package com.evvavio.mapstate;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.evvavio.api.DXMapApi;

class ChangeStartEndPointSelectCallback extends MapCommandCallback {

	final ChangeStartEndPointState state;
	
	ChangeStartEndPointSelectCallback(ChangeStartEndPointState state) {
		super();
		this.state = state;
	}
	
	@Override
	public void run(MapCommand msg) {
		
		String ret = (String)msg.get("retVal");
		
		if(ret.equals("OK")) {
		
			MapCommand callback = MapCommand.invokeCallback("changeStartEndPointCallback");
			
			callback.put("retVal", ret);
			callback.put("arealType", msg.get("arealType"));
			callback.put("lon", msg.get("lon"));
			callback.put("lat", msg.get("lat"));
			// Floor and building ids default to an empty string when absent, while the other
			// fields are copied as found.
			callback.put("floorId", msg.getString("floorId",""));
			callback.put("bdid", msg.getString("bdid",""));
			callback.put("name", msg.get("name"));
			callback.put("address", msg.get("address"));
			callback.put("pointType", msg.get("pointType"));
			
			// postMessage queues the command, so the receiving state handles it on a later loop
			// turn.
			DXMapApi.getInstance().getCurrentState().postMessage(callback);
		}
	}
}
