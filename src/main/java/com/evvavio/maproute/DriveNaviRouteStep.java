/*
 * Starts driving navigation. Once routeData is set, it turns the base route parameters into a
 * "startNavigation" command and opens the drive navigation page with it.
 */
package com.evvavio.maproute;

import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.TripMode;

public class DriveNaviRouteStep extends BaseRouteMode {
    public DriveNaviRouteStep () {
        tripMode = TripMode.TripModeTypeDrive;
    }
    @Override
    public void start() {
        if (this.routeData!=null) {
            MapCommand params = this.buildRouteParams("");
            params.command = "startNavigation";
            mapApi.openPage2("amapDriveNavi", params);
        }
    }
}
