/*
 * Completion callback handed to popPageInternal when the subway simulation step stops; its run
 * does nothing with the returned command.
 */
package com.evvavio.maproute;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;

class SubwaySimulateCallback extends MapCommandCallback {
    final SubwaySimulateRouteStep owner;
    SubwaySimulateCallback(SubwaySimulateRouteStep owner) {
        this.owner = owner;
    }
    @Override
    public void run(MapCommand result) {
    }
}
