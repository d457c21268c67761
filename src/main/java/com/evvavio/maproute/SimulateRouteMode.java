/*
 * Starts a simulated walk along an indoor route by opening a map page with both ends of the route,
 * and closes that page on stop. The command matches the one IndoorNaviRouteMode builds, but adds
 * simulate "true" and opens a different page.
 */
package com.evvavio.maproute;

import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.TripMode;
import com.evvavio.overlay.IndoorWalkPath;
import com.evvavio.overlay.RoutePoint;

public class SimulateRouteMode extends BaseRouteMode {
   public SimulateRouteMode() {
      this.tripMode = TripMode.TripModeTypeIndoor;
   }

   @Override
   public void start() {
      if (this.routeData != null) {
         // Requires routeData to be an IndoorWalkPath; any other type makes the cast throw
         // ClassCastException.
         IndoorWalkPath indoorPath = (IndoorWalkPath)this.routeData;
         MapCommand p = MapCommand.create("startSimulate");
         p.put("simulate", "true");
         p.put("bdid", indoorPath.title);
         p.put("level", indoorPath.indoorPath.getFloorId());
         // routeState is sent as it stands on this mode, which is 3 unless it was changed after
         // construction.
         p.put("routeState", this.routeState);
         RoutePoint rPoint = indoorPath.start;
         RoutePoint wPoint = indoorPath.end;
         p.put("startLon", rPoint.point.getLongitude());
         p.put("startLat", rPoint.point.getLatitude());
         p.put("startFloorId", rPoint.floorId);
         p.put("startName", rPoint.name);
         p.put("targetLon", wPoint.point.getLongitude());
         p.put("targetLat", wPoint.point.getLatitude());
         p.put("targetFloorId", wPoint.floorId);
         p.put("targetName", wPoint.name);
         p.put("funcName", "showRoutePosWithPos");
         this.mapApi.openPage2("indoorWalkSimulate", p);
      }

   }

   @Override
   public void stop() {
      this.mapApi.popPageInternal(false, true, new SimulateStopCallback(this));
   }
}
