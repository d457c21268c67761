/*
 * Handles the search page's result for PoiExtraMapState, reading retVal as a String and calling
 * onSearchResult only when it equals "OK".
 */
package com.evvavio.mapstate;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;

class PoiExtraSearchCallback extends MapCommandCallback
{
	final PoiExtraMapState owner;
	PoiExtraSearchCallback(PoiExtraMapState owner) {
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
