/*
 * Draws a bus transit leg as an arc overlay with its markers visible. show builds the overlay on
 * its first call and refreshes it on every call, and start zooms to it. hide renders the overlay
 * but keeps the reference, so a later show reuses the same overlay instead of creating another.
 */
package com.evvavio.maproute;

import com.velsanix.foundation.utils.BoundingBox;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.map.interfaces.TripMode;
import com.velsanix.scene.IdGenerator;
import com.velsanix.scene.SceneManager;
import com.evvavio.scene.OverlayFactory;
import com.evvavio.scene.SceneVisitors;
import com.evvavio.overlay.TransitRouteOverlay;

public class BusRouteLineStep extends BaseRouteMode {
    /**
     * Public so other code can reach the overlay; it stays null until the first show.
     */
    public TransitRouteOverlay routeOverlay = null;

    public BusRouteLineStep() {
        tripMode = TripMode.TripModeTypeBus;
    }

    @Override
    public void start() {
        if (routeOverlay != null) {
            routeOverlay.zoomToRoute();
        }
    }

    @Override
    public void show() {
        SceneManager sceneManager = MapViewController.getInstance().getMapFragment().getLocationManager();
        OverlayFactory factory = OverlayFactory.getInstance();
        if (routeOverlay == null) {
            routeOverlay = factory.createArcOverlay(
                    IdGenerator.generateId(),
                    "bus",
                    routeData);
            routeOverlay.setPointFlags(routeData.flags);
            routeOverlay.setMarkersVisible(true);
            sceneManager.addChild(
                    SceneVisitors.nodeFinder.findNodeByName(sceneManager.getRoot(), "路算结果"),
                    routeOverlay);
        }
        routeOverlay.update();
    }

    @Override
    public void hide() {
        // The reference is kept here, unlike in the walking overlay step, so the overlay survives
        // hide.
        if (routeOverlay != null)
            routeOverlay.render();
    }

    @Override
    public BoundingBox createResult() {
        // show must have run first, because the overlay is dereferenced here without a null check.
        return routeOverlay.getRouteBounds();
    }
}
