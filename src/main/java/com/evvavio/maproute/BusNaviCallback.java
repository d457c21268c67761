/*
 * Completion callback handed to popPageInternal when a bus tracking step stops; its run does
 * nothing with the returned command.
 */
package com.evvavio.maproute;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;

class BusNaviCallback extends MapCommandCallback {
    final BusStopTrackingStep owner;
    BusNaviCallback(BusStopTrackingStep owner) {
        this.owner = owner;
    }
    @Override
    public void run(MapCommand result) {
    }
}
