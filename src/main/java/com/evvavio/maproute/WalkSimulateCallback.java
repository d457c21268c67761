/*
 * Completion callback handed to popPageInternal when the walk simulation step stops; run does
 * nothing with the result.
 */
package com.evvavio.maproute;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;

class WalkSimulateCallback extends MapCommandCallback {
    final WalkSimulateRouteStep owner;
    WalkSimulateCallback(WalkSimulateRouteStep owner) {
        this.owner = owner;
    }
    @Override
    public void run(MapCommand result) {
    }
}
