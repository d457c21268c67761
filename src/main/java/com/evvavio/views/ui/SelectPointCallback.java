/*
 * Relays a point-selection result as a selectPointCallback message. Only when retVal equals "OK"
 * does it copy the area type, coordinates, floor, building, name, address and point type and post
 * the message to the current map state. Any other retVal sends nothing.
 */
package com.evvavio.views.ui;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.evvavio.api.DXMapApi;

class SelectPointCallback extends MapCommandCallback {
    final SelectPointDataCallback dataCallback;

    SelectPointCallback(SelectPointDataCallback callback) {
        this.dataCallback = callback;
    }

    @Override // com.velsanix.map.interfaces.MapCommandCallback
    public void run(MapCommand result) {
        String retVal = (String) result.get("retVal");
        if (retVal.equals("OK")) {
            MapCommand callbackCmd = MapCommand.invokeCallback("selectPointCallback");
            callbackCmd.put("retVal", retVal);
            callbackCmd.put("arealType", result.get("arealType"));
            callbackCmd.put("lon", result.get("lon"));
            callbackCmd.put("lat", result.get("lat"));
            // floorId and bdid fall back to an empty string when absent. The other fields are
            // copied as they come from get.
            callbackCmd.put("floorId", result.getString("floorId", ""));
            callbackCmd.put("bdid", result.getString("bdid", ""));
            callbackCmd.put("name", result.get("name"));
            callbackCmd.put("address", result.get("address"));
            callbackCmd.put("pointType", result.get("pointType"));
            DXMapApi.getInstance().getCurrentState().postMessage(callbackCmd);
        }
    }
}
