/*
 * Carries a prepared command into goBackToState for PoiExtraMapState and, when run, dispatches
 * that stored command.
 */
package com.evvavio.mapstate;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.evvavio.api.DXMapApi;

class PoiExtraBackCallback extends MapCommandCallback{
	final PoiExtraMapState owner;
	final MapCommand command;
	PoiExtraBackCallback(PoiExtraMapState owner,MapCommand command) {
		this.owner = owner;
		this.command = command;
	}
	
	@Override
	public void run(MapCommand command)
	{
		// this.command is the stored command; the run argument shadows it and is ignored.
		DXMapApi.getInstance().runCommand(this.command);
	}
}
