package com.evvavio.mapstate;

import com.velsanix.map.interfaces.Callback2;
import com.velsanix.map.interfaces.MapCommand;

/**
 * Shows the POI list only for an "OK" retVal. A null retVal throws.
 */
class VoiceSearchCallback extends Callback2 {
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
