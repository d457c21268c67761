/*
 * Draws a bus-mode walking leg as a line overlay in the map scene. show builds the overlay on its
 * first call and refreshes it on every call. start zooms to the overlay once it exists. hide
 * renders it and drops the reference, so the next show builds a fresh overlay. createResult
 * reports the overlay's bounds.
 */
package com.evvavio.maproute;

import com.velsanix.foundation.utils.BoundingBox;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.map.interfaces.TripMode;
import com.velsanix.scene.IdGenerator;
import com.velsanix.scene.SceneManager;
import com.evvavio.scene.OverlayFactory;
import com.evvavio.scene.SceneVisitors;
import com.evvavio.overlay.WalkRouteOverlay;

public class BusOverlayRouteStep extends BaseRouteMode {
    /**
     * Null until the first show, and null again after each hide.
     */
    WalkRouteOverlay routeOverlay = null;
    public BusOverlayRouteStep () {
        tripMode = TripMode.TripModeTypeBus;
    }
    @Override
    public void start() {
        if (routeOverlay!=null) {
            routeOverlay.zoomToRoute();
        }
    }

    @Override
    public void show() {
        SceneManager sceneManager = MapViewController.getInstance().getMapFragment().getLocationManager();
        OverlayFactory factory = OverlayFactory.getInstance();
        if (routeOverlay==null) {
            // The new overlay is placed under the scene node that the finder returns for that name
            // under the root.
            routeOverlay = factory.createLineOverlay(IdGenerator.generateId(),"walk", routeData);
            routeOverlay.setPointFlags(routeData.flags);
            sceneManager.addChild(
                    SceneVisitors.nodeFinder.findNodeByName(sceneManager.getRoot(), "路算结果"),
                    routeOverlay);
        }
        routeOverlay.update();
    }

    @Override
    public void hide() {
        if (routeOverlay !=null) {
            routeOverlay.render();
            routeOverlay = null;
        }
    }

    @Override
    public BoundingBox createResult() {
        // Returns null before the first show or after a hide.
        return routeOverlay!=null ? routeOverlay.getRouteBounds() : null;
    }
}
