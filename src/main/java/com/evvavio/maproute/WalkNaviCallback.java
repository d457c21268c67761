/*
 * Completion callback handed to popPageInternal when a walking navigation step stops; run does
 * nothing with the result.
 */
package com.evvavio.maproute;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;

class WalkNaviCallback extends MapCommandCallback {
    final WalkRouteStep owner;
    WalkNaviCallback(WalkRouteStep owner) {
        this.owner = owner;
    }
    @Override
    public void run(MapCommand result) {
    }
}
