package com.evvavio.mapstate;

import com.velsanix.map.interfaces.Callback2;
import com.velsanix.map.interfaces.MapCommand;

class PoiDetailSearchCallback extends Callback2
{
	final PoiDetailMapState owner;
	PoiDetailSearchCallback(PoiDetailMapState owner) {
		this.owner = owner;
	}
	
	@Override
	public void run(MapCommand command)
	{
		String retVal = (String)command.get("retVal");
		// Only "OK" passes results on; any other retVal is ignored.
		if (retVal.equals("OK")) {
			owner.onSearchResult(command);
		}
	}
}
