/*
 * Relays a voice search result to PoiMapState, forwarding it to onSearchResult only when the
 * String retVal equals "OK" and ignoring any other value.
 */
package com.evvavio.mapstate;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;

class PoiVoiceSearchCallback extends MapCommandCallback
{
	final PoiMapState owner;
	PoiVoiceSearchCallback(PoiMapState owner) {
		this.owner = owner;
	}
	
	@Override
	public void run(MapCommand command)
	{
		String retVal = (String)command.get("retVal");
		if (retVal.equals("OK")) {
			owner.onSearchResult(command);
		}
	}
}
