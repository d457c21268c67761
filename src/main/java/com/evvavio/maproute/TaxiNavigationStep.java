/*
 * Starts taxi navigation by opening the taxi navigation page with route parameters and the
 * "startNavigation" command. Without route data it does nothing, and the step itself is not put
 * into the command.
 */
package com.evvavio.maproute;

import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.TripMode;

public class TaxiNavigationStep extends BaseRouteMode {
    public TaxiNavigationStep() {
        this.tripMode = TripMode.TripModeTypeTaxi;
    }

    @Override
    public void start() {
        if (this.routeData != null) {
            MapCommand cmd = this.buildRouteParams("");
            cmd.command = "startNavigation";
            this.mapApi.openPage2("amapTaxiNavi", cmd);
        }
    }
}
