/*
 * Handles the result of picking a start or end point. When retVal is OK, it copies the picked
 * point into one half of a setStartEndPoint command and fills the other half from the endpoint the
 * map controller already holds. The command is applied to the controller, then the trip mode is
 * resolved, the navigation session's route is cleared and user tracking is switched off. Only
 * after that does the owning RouteMapState receive the command through runInPage. Any other retVal
 * leaves everything unchanged.
 */
package com.evvavio.mapstate;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapType;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.map.interfaces.UserTrackingMode;
import com.evvavio.model.NavigationSession;

class StartEndPointCallback extends MapCommandCallback {
    final RouteMapState outer;

    StartEndPointCallback(RouteMapState routeMapState) {

        this.outer = routeMapState;
    }

    @Override
    public void run(MapCommand outgoingCommand) {
        // retVal is cast and compared directly, so the command must carry it as a non-null String.
        if(((String)outgoingCommand.get("retVal")).equals("OK")) {
            String pointType = (String)outgoingCommand.get("pointType");
            // Coordinates go through toString and parseDouble, so they may arrive as any number
            // type or as a numeric string.
            Double lon = Double.parseDouble(outgoingCommand.get("lon").toString());
            Double lat = Double.parseDouble(outgoingCommand.get("lat").toString());
            String floorId = outgoingCommand.getString("floorId", "");
            String bdid = outgoingCommand.getString("bdid", "");

            // String.valueOf turns a missing name or arealType into the text "null" rather than
            // failing.
            String name = String.valueOf(outgoingCommand.get("name"));
            String address = outgoingCommand.getString("address", "");
            String arealType = String.valueOf(outgoingCommand.get("arealType"));
            // An outdoor point belongs to no building, so its building id is cleared before it is
            // stored.
            if(arealType.equals("outdoor")) {
                bdid = "";
            }

            MapViewController mapController = MapViewController.getInstance();
            MapCommand naviParams = new MapCommand();
            naviParams.command = "setStartEndPoint";
            naviParams.put("arealType", arealType);
            naviParams.put("pointType", pointType);
            String startPosMode;
            String targetPosMode;
            // Any pointType other than startPoint is treated as the target.
            if (pointType.equals("startPoint")) {
                // A missing position mode is stored as an empty string, so the command always
                // carries the key.
                startPosMode = (String)outgoingCommand.get("startPosMode");
                if(startPosMode == null) {
                    startPosMode = "";
                }

                naviParams.put("startLon", lon);
                naviParams.put("startLat", lat);
                naviParams.put("startFloorId", floorId);
                naviParams.put("startBDID", bdid);
                naviParams.put("startName", name);
                naviParams.put("startAddress", address);
                naviParams.put("startPoiType", arealType);
                naviParams.put("startPosMode",  startPosMode);
                // The opposite endpoint is read from the map controller, so picking one end keeps
                // the other end as the controller has it.
                naviParams.put("targetLon", Double.valueOf(mapController.targetLon));
                naviParams.put("targetLat", Double.valueOf(mapController.targetLat));
                naviParams.put("targetFloorId", mapController.targetFloorId);
                naviParams.put("targetBDID", mapController.targetBuildingId);
                naviParams.put("targetName", mapController.targetName);
                naviParams.put("targetAddress", mapController.targetAddress);
                naviParams.put("targetPoiType", mapController.targetType);
                naviParams.put("targetPosMode", mapController.targetPosMode);
            }
            else {
                targetPosMode = (String)outgoingCommand.get("targetPosMode");
                if(targetPosMode == null) {
                    targetPosMode = "";
                }

                naviParams.put("startLon", Double.valueOf(mapController.startLon));
                naviParams.put("startLat", Double.valueOf(mapController.startLat));
                naviParams.put("startFloorId", mapController.startFloorId);
                naviParams.put("startBDID", mapController.startBuildingId);
                naviParams.put("startName", mapController.startName);
                naviParams.put("startAddress", mapController.startAddress);
                naviParams.put("startPoiType", mapController.startType);
                naviParams.put("startPosMode", mapController.startPosMode);
                naviParams.put("targetLon", lon);
                naviParams.put("targetLat", lat);
                naviParams.put("targetFloorId", floorId);
                naviParams.put("targetBDID", bdid);
                naviParams.put("targetName", name);
                naviParams.put("targetAddress", address);
                naviParams.put("targetPoiType", arealType);
                naviParams.put("targetPosMode", targetPosMode);
            }

            // The controller receives the new endpoints before the trip mode is resolved and
            // before the indoor check below reads its start and target types.
            mapController.applyRouteParams(naviParams);
            mapController.resolveTripMode();
            NavigationSession.getInstance().clearRoute();



            MapType type;
            // Indoor type only when both controller endpoints are indoor; any mixed or outdoor
            // pair gets the outdoor type.
            if (mapController.startType.equals("indoor") && mapController.targetType.equals("indoor")) {
                type = MapType.DXMapTypeIndoor;
            }
            else {
                type = MapType.DXMapTypeOutdoor;
            }


            // Switches user tracking off before the command is handed to the page.
            mapController.getMapFragment().applyTrackingMode(UserTrackingMode.DXUserTrackingModeNone);

            // The same command that was applied to the controller is passed on to the owning
            // state.
            this.outer.runInPage(naviParams);
        }
    }
}
