/*
 * Callback that SubwayNavigationStep.stop() passes to popPageInternal(); its run() has an empty
 * body.
 */
package com.evvavio.maproute;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;

class SubwayNavigationCallback extends MapCommandCallback {
    final SubwayNavigationStep step;

    SubwayNavigationCallback(SubwayNavigationStep step) {
        this.step = step;
    }

    @Override
    public void run(MapCommand command) {
    }
}
