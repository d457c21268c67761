/*
 * Callback on the building-list state. When a building choice comes back with retVal "OK", it
 * moves the shared map fragment to a point inside the chosen building, or applies only the
 * building id when no point is given.
 */
package com.evvavio.mapstate;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.overlay.RouteJsonParser;
import com.evvavio.utlis.DXLatLonPoint;

class BuildingChangeCallback extends MapCommandCallback {
    final MapScanState owner;

    BuildingChangeCallback(MapScanState owner) {
        this.owner = owner;
    }

    @Override
    public void beforeCallback(MapCommand command) {
        String retVal = (String) command.get("retVal");
        if (retVal.equals("OK")) {
            command.getString("bdid", "");
        }
    }

    @Override
    public void run(MapCommand command) {
        String retVal = (String) command.get("retVal");
        if (retVal.equals("OK")) {
            String bdId = command.getString("bdid", "");
            String floor = command.getString("floorId", "");
            // The value is passed to setLocation and defaults to 100 when the command has no
            // "range" entry.
            int rangeM = command.getInt("range", 100);
            String location = command.getString("location", "");
            // A point is set only when both the location string and the floor id are non-empty; if
            // either is empty, only the building id goes to setCityCode.
            if(location.length() > 0 && floor.length()>0) {
                DXLatLonPoint latlon = RouteJsonParser.parseLatLon(location);
                MapViewController.getInstance().getMapFragment().setLocation(latlon.getLongitude(), latlon.getLatitude(), bdId, floor, rangeM);
            }else
                MapViewController.getInstance().getMapFragment().setCityCode(bdId);
        }
    }
}
