/*
 * Starts a simulated A-to-B run with the same command layout as navigation, but under
 * "startABSimulate" and with a fixed durationTime. The route's subtitle picks the target. Outdoor
 * routes send the raw point list to "ABRouteSimulate". Indoor routes send text coordinates, the
 * end point's floor and the route flags to "MapPage". start does nothing while routeData is unset.
 */
package com.evvavio.maproute;

import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.TripMode;
import com.evvavio.overlay.RoutePoint;

public class ABSimulateRouteStep extends BaseRouteMode {
    public ABSimulateRouteStep() {
        tripMode = TripMode.TripModeTypeAB;
    }

    @Override
    public void start() {

        if (routeData == null) return;
        String outsideFloor = routeData.subtitle;
        MapCommand params;
        String pageName;
        // A null subtitle counts as outdoor, so only a non-null value other than "outdoor" takes
        // the indoor branch.
        if (outsideFloor == null || "outdoor".equals(outsideFloor)) {
            RoutePoint point1 = routeData.start;
            RoutePoint point2 = routeData.end;
            params = MapCommand.create("startABSimulate");
            params.put("startName", (Object) point1.name);
            params.put("startLon", point1.point.getLongitude());
            params.put("startLat", point1.point.getLatitude());
            params.put("targetName", (Object) point2.name);
            params.put("targetLon", point2.point.getLongitude());
            params.put("targetLat", point2.point.getLatitude());
            params.put("lines", routeData.points);
            params.put("buttonText", (Object) routeData.mode);
            // durationTime is sent as the string "10000", not as a number, in both branches.
            params.put("durationTime", (Object) "10000");
            pageName = "ABRouteSimulate";
        } else {
            // The floor comes from the end point only.
            String insideFloor = routeData.end.floorId;
            String insideTarget = routeData.end.name;
            String insideStart = routeData.start.name;
            params = MapCommand.create("startABSimulate");
            RoutePoint point1 = routeData.start;
            RoutePoint point2 = routeData.end;
            params.put("startName", (Object) point1.name);
            params.put("startLon", point1.point.getLongitude());
            params.put("startLat", point1.point.getLatitude());
            params.put("targetName", (Object) point2.name);
            params.put("targetLon", point2.point.getLongitude());
            params.put("targetLat", point2.point.getLatitude());
            // Indoor lines are passed as text from getCoordinatesText instead of the point
            // collection used outdoors.
            params.put("lines", (Object) routeData.getCoordinatesText());
            params.put("buttonText", (Object) routeData.mode);
            params.put("floorId", (Object) insideFloor);
            params.put("durationTime", (Object) "10000");
            // The flags travel as a string built with String.valueOf.
            params.put("routeState", (Object) String.valueOf(routeData.flags));
            pageName = "MapPage";
        }
        mapApi.openPage2(pageName, params);
    }

}
