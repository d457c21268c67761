/*
 * Starts a simulated drive. Once routeData is set, it turns the base route parameters into a
 * "startSimulate" command and opens the drive simulation page with it.
 */
package com.evvavio.maproute;

import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.TripMode;

public class DriveSimulateRouteStep extends BaseRouteMode {
    public DriveSimulateRouteStep () {
        tripMode = TripMode.TripModeTypeDrive;
    }
    @Override
    public void start() {
        if (routeData!=null) {
            MapCommand params = this.buildRouteParams("");
            params.command = "startSimulate";
            mapApi.openPage2("amapDriveSimulate", params);
        }
    }
}
