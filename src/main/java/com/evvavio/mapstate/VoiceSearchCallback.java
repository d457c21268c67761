/*
 * Handles voice search results for the scan state: when retVal is "OK" the owning MapScanState
 * shows them as POIs, and any other value does nothing.
 */
package com.evvavio.mapstate;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;

class VoiceSearchCallback extends MapCommandCallback {
    final MapScanState owner;

    VoiceSearchCallback(MapScanState owner) {
        this.owner = owner;
    }

    @Override
    public void run(MapCommand command) {
        String retVal = (String) command.get("retVal");
        if (retVal.equals("OK")) {
            owner.showPois(command);
        }
    }
}
