/*
 * Callback on the building-list state for a metro line choice. After the base handling, it copies
 * bdid, lineId, retVal and token into a new selectMetroLine command and pushes the metro line
 * state.
 */
package com.evvavio.mapstate;

import android.util.Log;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.evvavio.api.DXMapApi;

class MetroLineSelectCallback extends MapCommandCallback {
    final MapScanState owner;

    MetroLineSelectCallback(MapScanState owner) {
        this.owner = owner;
    }

    @Override
    public void run(MapCommand command) {
        super.run(command);
        MapCommand selectMetroLineCommand = MapCommand.create("selectMetroLine");
        selectMetroLineCommand.put("bdid", command.get("bdid"));
        selectMetroLineCommand.put("lineId", command.get("lineId"));
        // retVal is forwarded rather than checked, so the push happens for any result.
        selectMetroLineCommand.put("retVal", command.get("retVal"));
        selectMetroLineCommand.put("token", command.get("token"));
        DXMapApi.getInstance().pushMapState("MapStateMetroLine", selectMetroLineCommand);
        Log.d("selectMetroLineCallback", command.toString());
    }
}
