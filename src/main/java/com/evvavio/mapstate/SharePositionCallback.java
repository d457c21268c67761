/*
 * After the create-share-group dialog returns "OK", asks the owning MapScanState to open the share
 * position page with the returned userId and groupId.
 */
package com.evvavio.mapstate;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;

class SharePositionCallback extends MapCommandCallback {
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
