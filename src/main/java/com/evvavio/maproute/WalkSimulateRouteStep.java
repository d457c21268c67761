/*
 * Runs a simulated walk. start turns the base route parameters into a "startSimulate" command for
 * the walk simulation page. stop pops that page with a callback that does nothing.
 */
package com.evvavio.maproute;

import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.TripMode;

public class WalkSimulateRouteStep extends BaseRouteMode {
    public WalkSimulateRouteStep () {
        tripMode = TripMode.TripModeTypeWalk;
    }

    @Override
    public void start() {
        if (routeData!=null) {
            MapCommand params = this.buildRouteParams("");
            params.command = "startSimulate";
            mapApi.openPage2("amapWalkSimulate", params);
        }
    }
    @Override
    public void stop() {
        mapApi.popPageInternal(false, true, new WalkSimulateCallback(this));
    }
}
