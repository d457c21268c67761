/*
 * Map command callback that SubwaySimulationStep.stop() passes to popPageInternal(); its run() has
 * an empty body.
 */
package com.evvavio.maproute;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;

class SimulationCallback extends MapCommandCallback {
    final SubwaySimulationStep step;

    SimulationCallback(SubwaySimulationStep step) {
        this.step = step;
    }

    @Override
    public void run(MapCommand command) {
    }
}
