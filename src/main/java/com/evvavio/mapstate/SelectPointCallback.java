/*
 * Receives a point picked in the indoor point-selection state. When retVal is "OK", it repackages
 * the point as a changeStartEndPointCallback invocation and posts it to whichever state is current
 * at that moment.
 */
package com.evvavio.mapstate;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.evvavio.api.DXMapApi;

class SelectPointCallback extends MapCommandCallback {
    final SelectPointState pointState;

    SelectPointCallback(SelectPointState pointState) {
        this.pointState = pointState;
    }

    @Override
    public void run(MapCommand command) {
        String retVal = (String) command.get("retVal");
        if (retVal.equals("OK")) {
            MapCommand cmd = MapCommand.invokeCallback("changeStartEndPointCallback");
            cmd.put("retVal", retVal);
            cmd.put("arealType", command.get("arealType"));
            cmd.put("lon", command.get("lon"));
            cmd.put("lat", command.get("lat"));
            // floorId and bdid default to empty strings, while the other fields are copied exactly
            // as get returns them.
            cmd.put("floorId", command.getString("floorId", ""));
            cmd.put("bdid", command.getString("bdid", ""));
            cmd.put("name", command.get("name"));
            cmd.put("address", command.get("address"));
            cmd.put("pointType", command.get("pointType"));
            DXMapApi.getInstance().getCurrentState().postMessage(cmd);
        }
    }
}
