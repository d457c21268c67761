package com.evvavio.mapstate;

import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.api.DXMapApi;

/**
 * State for changing start and end points. "openSelectPointPage" pushes a point picker whose
 * result comes back through ChangeStartEndPointSelectCallback.
 */
public class ChangeStartEndPointState extends MapState {

	@Override
	public void onEnter(MapCommand cmd) {
		// Without a command, no page is opened.
		if(cmd == null) {
			return;
		}
		
		MapViewController.getInstance().openPage2("ChangeStartEndPoint", cmd);
	}
	
	@Override
	public void onMessage(MapCommand cmd) {
		if(cmd.command.equals("openSelectPointPage")) {
			this.pushSelectPoint(cmd);
			return;
		} 
		
		super.onMessage(cmd);
	}
	
	protected void pushSelectPoint(MapCommand cmd) {
		// The cast assumes "MapStateSelectPoint" yields a SelectPointState. The callback lives on
		// the pushed state.
		SelectPointState msState = (SelectPointState)DXMapApi.getInstance().pushMapState("MapStateSelectPoint", cmd);
		msState.registerCallback("selectPointCallback", new ChangeStartEndPointSelectCallback(this));
	}
}
