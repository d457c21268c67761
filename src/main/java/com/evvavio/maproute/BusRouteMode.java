/*
 * Draws a route as a polygon overlay on the map scene and frames it in view. show builds the
 * overlay once from routeData and attaches it to the scene; start then fits the view to it and
 * hide hides it, so start and hide do nothing until show has run.
 */
package com.evvavio.maproute;

import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.map.interfaces.TripMode;
import com.velsanix.scene.IdGenerator;
import com.velsanix.scene.SceneManager;
import com.evvavio.overlay.PolygonOverlay;
import com.evvavio.scene.OverlayFactory;
import com.evvavio.scene.SceneVisitors;

public class BusRouteMode extends BaseRouteMode {
   PolygonOverlay overlay = null;
   MapCommand params = null;

   public BusRouteMode() {
      this.tripMode = TripMode.TripModeTypeIndoor;
   }

   @Override
   public void start() {
      if (this.routeData != null && this.overlay != null) {
         this.overlay.fitToView();
      }

   }

   @Override
   public void show() {
      SceneManager sm = MapViewController.getInstance().getMapFragment().getLocationManager();
      OverlayFactory f = OverlayFactory.getInstance();
      // The overlay is built only on the first call, so later calls keep the same overlay and its
      // current visibility.
      if (this.overlay == null) {
         this.overlay = f.createPolygonOverlay(IdGenerator.generateId(), "bus", this.routeData);
         this.overlay.setVisible(true);
         this.overlay.setLineWidth((float)UiUtils.dpToPx(7));
         sm.addChild(SceneVisitors.nodeFinder.findNodeByName(sm.getRoot(), "路算结果"), this.overlay);
      }

   }

   @Override
   public void hide() {
      if (this.routeData != null && this.overlay != null) {
         this.overlay.hide();
      }

   }
}
