/*
 * Starts A-to-B navigation by putting the route's two endpoints and its geometry into a
 * "startABNavigation" map command and opening a page with it. The route's subtitle picks the
 * branch. Outdoor routes send the raw point list to the "ABRouteNavi" page. Indoor routes send the
 * coordinates as text, plus floor and state fields, to "MapPage". start does nothing while
 * routeData is unset.
 */
package com.evvavio.maproute;

import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.TripMode;
import com.evvavio.overlay.RoutePoint;

public class ABNaviRouteStep extends BaseRouteMode {
    public ABNaviRouteStep () {
        tripMode = TripMode.TripModeTypeAB;
    }
    @Override
    public void start() {

        if (routeData==null) return;
        String outsideFloor = routeData.subtitle;
        MapCommand params=null;
        String pageName="MapPage";
        String insideFloor=null;
        // A null subtitle counts as outdoor, so only a non-null value other than "outdoor" takes
        // the indoor branch.
        if(outsideFloor==null ||"outdoor".equals(outsideFloor)) {
            // outdoor route
            RoutePoint point1 = routeData.start;
            RoutePoint point2 = routeData.end;
           params = MapCommand.create("startABNavigation");
            params.put("startName",(Object) point1.name);
            params.put("startLon",point1.point.getLongitude());
            params.put("startLat",point1.point.getLatitude());
            params.put("targetName",(Object) point2.name);
            params.put("targetLon",point2.point.getLongitude());
            params.put("targetLat",point2.point.getLatitude());
            // Outdoor lines are passed as the point collection itself.
            params.put("lines",routeData.points);
            params.put("buttonText", (Object) routeData.mode);
            pageName="ABRouteNavi";
        }else {
            // indoor route
             insideFloor=routeData.end.floorId;
            String insideTarget = routeData.end.name;
            String insideStart = routeData.start.name;
             params = MapCommand.create("startABNavigation");
            RoutePoint point1 = routeData.start;
            RoutePoint point2 = routeData.end;
            params.put("startName",(Object) point1.name);
            params.put("startLon",point1.point.getLongitude());
            params.put("startLat",point1.point.getLatitude());
            params.put("targetName",(Object) point2.name);
            params.put("targetLon",point2.point.getLongitude());
            params.put("targetLat",point2.point.getLatitude());
            // Indoor lines are passed as text from getCoordinatesText rather than as the point
            // collection.
            params.put("lines",(Object) routeData.getCoordinatesText());
            params.put("buttonText", (Object) routeData.mode);
            params.put("floorId",(Object) insideFloor);
            // The flags travel as a string built with String.valueOf.
            params.put("routeState", (Object) String.valueOf(routeData.flags));
            pageName="MapPage";
        }
        // Both branches assign params and pageName, so the defaults set above are always replaced
        // before this call.
        mapApi.openPage2(pageName, params);
    }


}
