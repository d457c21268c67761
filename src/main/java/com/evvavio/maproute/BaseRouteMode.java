package com.evvavio.maproute;

import com.velsanix.foundation.utils.BoundingBox;
import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.location.api.LocationState;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.map.interfaces.TripMode;
import com.evvavio.overlay.RoutePath;
import com.evvavio.overlay.RoutePoint;

/**
 * Default route mode. Every hook is a no-op, and updateLocation only forwards the fix to the map
 * controller.
 */
public class BaseRouteMode {
   public TripMode tripMode;
   public boolean enabled = false;
   public int routeState;
   public int stepIndex;
   public RoutePath routeData;
   public MapViewController mapApi;
   public boolean stopped;
   private RouteUpdateListener owner;

   public BaseRouteMode() {
      // The default routeState is 3. IndoorNaviRouteMode auto-finishes only when the 2 bit is
      // clear.
      this.routeState = 3;
      this.stepIndex = -1;
      this.routeData = null;
      this.mapApi = MapViewController.getInstance();
      this.stopped = false;
      this.owner = null;
   }

   public void start() {
   }

   public void updateLocation(LocationState loc) {
      MapViewController.getInstance().updateLocation(loc);
   }

   public void setOwner(RouteUpdateListener owner) {
      this.owner = owner;
   }

   /**
    * Requires routeData with both start and end set. For example, mode "walk" with a start that
    * has an id and an end without one gives funcName "walkIdWithPos". The command then carries
    * startId besides both ends' coordinates and floors.
    */
   protected MapCommand buildRouteParams(String mode) {
      MapViewController mm = MapViewController.getInstance();
      MapCommand p = new MapCommand();
      // The building id comes from MapConfig, not from routeData.
      p.put("bdid", MapConfig.getInstance().buildingId);
      p.put("routeState", this.routeState);
      RoutePoint rPoint = this.routeData.start;
      RoutePoint wPoint = this.routeData.end;
      // funcName becomes <mode>(Id|Pos)With(Id|Pos), depending on whether each end has an id
      // The coordinates go along either way: the navigation pages of the street map read them.
      p.put("startLon", rPoint.point.getLongitude());
      p.put("startLat", rPoint.point.getLatitude());
      p.put("startFloorId", rPoint.floorId);
      if (rPoint.id == null || rPoint.id.length() == 0) {
         mode = mode + "Pos";
      } else {
         p.put("startId", rPoint.id);
         mode = mode + "Id";
      }

      mode = mode + "With";
      p.put("targetLon", wPoint.point.getLongitude());
      p.put("targetLat", wPoint.point.getLatitude());
      p.put("targetFloorId", wPoint.floorId);
      if (wPoint.id == null || wPoint.id.length() == 0) {
         mode = mode + "Pos";
      } else {
         p.put("targetId", wPoint.id);
         mode = mode + "Id";
      }

      p.put("funcName", mode);
      // Optional controller fields are added only when they are non-null, so the page sees them as
      // absent instead of null.
      if (mm.startPosMode != null) {
         p.put("startPosMode", mm.startPosMode);
      }

      if (mm.startName != null) {
         p.put("startName", mm.startName);
      }

      if (mm.targetPosMode != null) {
         p.put("targetPosMode", mm.targetPosMode);
      }

      if (mm.targetName != null) {
         p.put("targetName", mm.targetName);
      }

      if (mm.targetAddress != null) {
         p.put("targetAddress", mm.targetAddress);
      }

      return p;
   }

   public void stop() {
   }

   public void show() {
   }

   public void hide() {
   }

   public BoundingBox createResult() {
      return null;
   }

   public void pause() {
   }

   public void resume() {
   }

   public void reset() {
   }

   public void release() {
   }
}
