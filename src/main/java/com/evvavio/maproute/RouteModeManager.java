/*
 * Holds a list of route modes, keeps at most one selected as current, and passes location fixes to
 * it. select stops the previous mode before starting the new one. showAll, hideAll and showRoute
 * act on every mode in the list.
 */
package com.evvavio.maproute;

import com.velsanix.foundation.utils.BoundingBox;
import com.velsanix.location.api.LocationState;
import com.velsanix.map.interfaces.MapViewController;

import java.util.ArrayList;
import java.util.Iterator;

public class RouteModeManager implements RouteUpdateListener {
   ArrayList<BaseRouteMode> modes = new ArrayList<>();
   BaseRouteMode current = null;
   public String title = "";
   public String subtitle = "";
   public String tag = "";
   public String extras = "{}";
   int selectedIndex = -1;

   /**
    * Clears the selection without calling stop on the current mode.
    */
   public void reset() {
      this.current = null;
      this.selectedIndex = -1;
   }

   public void setSilent(boolean value) {
   }

   /**
    * The previous mode is stopped even when the index is out of range. In that case it stays
    * current and selectedIndex keeps its old value.
    */
   public void select(int index) {
      BaseRouteMode t;
      if ((t = this.current) != null) {
         t.stop();
      }

      if (this.modes.size() > index) {
         this.current = this.modes.get(index);
         this.selectedIndex = index;
         this.current.start();
      }

   }

   public void dispatchLocation(LocationState loc) {
      BaseRouteMode c = this.current;
      if (c != null) {
         c.updateLocation(loc);
      }

   }

   @Override
   public void onRouteChanged() {
   }

   /**
    * True when nothing is selected; otherwise returns the current mode's stopped flag, which
    * IndoorNaviRouteMode.stop sets.
    */
   public boolean isFinished() {
      BaseRouteMode c = this.current;
      return c == null ? true : c.stopped;
   }

   public void showAll() {
      Iterator<BaseRouteMode> it = this.modes.iterator();

      while(it.hasNext()) {
         it.next().show();
      }

   }

   public void hideAll() {
      Iterator<BaseRouteMode> it = this.modes.iterator();

      while(it.hasNext()) {
         it.next().hide();
      }

   }

   public void showRoute() {
      BoundingBox box = new BoundingBox();
      box.reset();
      // a single bus route is shown by its own overlay instead of the combined bounds
      if (this.modes.size() == 1 && this.modes.get(0) instanceof BusRouteMode) {
         this.modes.get(0).start();
      } else {
         Iterator<BaseRouteMode> it = this.modes.iterator();

         // Modes that return null from createResult, as BaseRouteMode does, add nothing to the
         // combined box.
         while(it.hasNext()) {
            BoundingBox bounds = it.next().createResult();
            if (bounds != null) {
               box.include(bounds);
            }
         }

         if (box.isValid()) {
            MapViewController.getInstance().getMapFragment().onRouteResult(box, "", "");
            MapViewController.getInstance().getMapFragment().hideOverlay();
         }
      }

   }

   public int getSelectedIndex() {
      return this.selectedIndex;
   }

   public int getModeCount() {
      return this.modes.size();
   }
}
