/*
 * Simulated drive: a "startSimulate" command stores routeState, sets the session speed to 120 and
 * starts mode 2 with a SimulateRouteCallback. Screen pause and resume also pause and resume the
 * shared NavigationSession, after the navi view handles them.
 */
package com.evvavio.views.navigation;

import android.os.Bundle;

import com.velsanix.map.interfaces.MapCommand;
import com.evvavio.model.NavigationSession;

public class AMapDriveSimulateViewController extends AMapDriveNaviViewController {
	@Override
    protected void initMapView(Bundle options) {
		super.initMapView(options);
    }
	
	@Override
	public void onPendingCall(MapCommand cmd) {
		String command = cmd.command;
		if(command.equals("startSimulate")){
			routeState = (Integer) cmd.get("routeState");
			NavigationSession.getInstance().setSpeed(120);
			NavigationSession.getInstance().startNavigation(2, new SimulateRouteCallback(this));
		}
	}

	@Override
    public void onPause() {
        super.onPause();
        NavigationSession.getInstance().pauseNavi();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	NavigationSession.getInstance().resumeNavi();
    }
}
