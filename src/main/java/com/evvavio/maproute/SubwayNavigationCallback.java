package com.evvavio.maproute;

import com.velsanix.map.interfaces.Callback2;
import com.velsanix.map.interfaces.MapCommand;

/**
 * Completion callback passed when the navigation page is popped; it takes no action.
 */
class SubwayNavigationCallback extends Callback2 {
    final SubwayNavigationStep step;

    SubwayNavigationCallback(SubwayNavigationStep step) {
        this.step = step;
    }

    @Override
    public void run(MapCommand command) {
    }
}
