/*
 * Starts indoor walking navigation by opening a map page with both ends of the route, then watches
 * location updates until stop. start clears the stopped flag and sends the command. updateLocation
 * forwards each fix and may post RouteFinishedTask to the UI thread. stop sets the flag and closes
 * the page.
 */
package com.evvavio.maproute;

import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.location.api.LocationState;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.map.interfaces.TripMode;
import com.evvavio.overlay.IndoorWalkPath;
import com.evvavio.overlay.RoutePoint;

public class IndoorNaviRouteMode extends BaseRouteMode {
   public IndoorNaviRouteMode() {
      this.tripMode = TripMode.TripModeTypeIndoor;
   }

   @Override
   public void start() {
      this.stopped = false;
      if (this.routeData != null) {
         // routeData must be an IndoorWalkPath here, or the cast throws ClassCastException.
         IndoorWalkPath path = (IndoorWalkPath)this.routeData;
         MapCommand p = MapCommand.create("startNavigation");
         p.put("bdid", path.title);
         p.put("level", path.indoorPath.getFloorId());
         p.put("routeState", this.routeState);
         RoutePoint rPoint = path.start;
         RoutePoint wPoint = path.end;
         p.put("startLon", rPoint.point.getLongitude());
         p.put("startLat", rPoint.point.getLatitude());
         p.put("startFloorId", rPoint.floorId);
         p.put("startName", rPoint.name);
         p.put("targetLon", wPoint.point.getLongitude());
         p.put("targetLat", wPoint.point.getLatitude());
         p.put("targetFloorId", wPoint.floorId);
         p.put("targetName", wPoint.name);
         p.put("funcName", "showRoutePosWithPos");
         this.mapApi.openPage2("indoorWalkNavi", p);
      }

   }

   @Override
   public void updateLocation(LocationState loc) {
      if (!this.stopped) {
         super.updateLocation(loc);
         IndoorWalkPath d = (IndoorWalkPath)this.routeData;
         // Fires only when indoor location is enabled, bit value 2 of routeState is clear, and a
         // fix's resultId differs from the path title. With the routeState of 3 set at
         // construction that bit is set, so no task is posted.
         if (MapConfig.getInstance().hasIndoorLocation && (this.routeState & 2) == 0 && !loc.resultId.equals(d.title)) {
            MapViewController.getInstance().activity.runOnUiThread(new RouteFinishedTask(this));
         }

      }
   }

   @Override
   public void stop() {
      this.stopped = true;
      this.mapApi.popPageInternal(false, true, new NaviStopCallback(this));
   }
}
