package com.evvavio.maproute;

import com.evvavio.api.DXMapApi;

/**
 * Posted to the UI thread by onNavigationEnd() to report the end of the route.
 */
class SimulationFinishedNotifier implements Runnable {
    final SubwaySimulationStep owner;

    SimulationFinishedNotifier(SubwaySimulationStep step) {
        this.owner = step;
    }

    @Override
    public void run() {
        DXMapApi.getInstance().HandleMapRouteFinished();
    }
}
