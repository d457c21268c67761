/*
 * Starts a taxi simulation by opening the taxi simulation page with route parameters and the
 * "startSimulate" command. Without route data it does nothing, and the step is not put into the
 * command.
 */
package com.evvavio.maproute;

import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.TripMode;

public class TaxiSimulationStep extends BaseRouteMode {
    public TaxiSimulationStep() {
        this.tripMode = TripMode.TripModeTypeTaxi;
    }

    @Override
    public void start() {
        if (this.routeData != null) {
            MapCommand cmd = this.buildRouteParams("");
            cmd.command = "startSimulate";
            this.mapApi.openPage2("amapTaxiSimulate", cmd);
        }
    }
}
