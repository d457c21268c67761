/*
 * Connects the search page back to MapScanState: beforeCallback hides the scan state, and run
 * shows the results as POIs only when retVal is "OK".
 */
package com.evvavio.mapstate;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;

class SearchPageCallback extends MapCommandCallback {
    final MapScanState owner;

    SearchPageCallback(MapScanState owner) {
        this.owner = owner;
    }

    @Override
    public void beforeCallback(MapCommand command) {
        owner.onHide();
    }

    @Override
    public void run(MapCommand command) {
        String retVal = (String) command.get("retVal");
        if (retVal.equals("OK") == false)
            return;
        owner.showPois(command);
    }
}
