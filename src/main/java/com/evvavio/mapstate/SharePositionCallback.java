package com.evvavio.mapstate;

import com.velsanix.map.interfaces.Callback2;
import com.velsanix.map.interfaces.MapCommand;

/**
 * Opens the share position page only for an "OK" retVal. A null retVal throws.
 */
class SharePositionCallback extends Callback2 {
    final MapScanState owner;

    SharePositionCallback(MapScanState owner) {
        this.owner = owner;
    }

    @Override
    public void run(MapCommand command) {
        String retVal = (String) command.get("retVal");
        if (retVal.equals("OK")) {
            owner.openSharePosition(command);
        }
    }
}
