/*
 * Shows a transit route overlay for the bus trip mode. show() builds the overlay on first use,
 * attaches it under a scene node found by name and refreshes it on every call. start() zooms to
 * the overlay, hide() releases it and createResult() returns its bounds. start() and
 * createResult() need a prior show(): until then they do nothing or return null.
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

public class BusRouteStep extends BaseRouteMode {
    /**
     * Null before the first show() and again after hide(); start, hide and createResult all check
     * it first.
     */
    public TransitRouteOverlay routeOverlay = null;

    public BusRouteStep() {
        this.tripMode = TripMode.TripModeTypeBus;
    }

    @Override
    public void start() {
        if (this.routeOverlay != null) {
            this.routeOverlay.zoomToRoute();
        }
    }

    @Override
    public void show() {
        SceneManager sceneManager = MapViewController.getInstance().getMapFragment().getLocationManager();
        OverlayFactory overlayFactory = OverlayFactory.getInstance();
        if (this.routeOverlay == null) {
            this.routeOverlay = overlayFactory.createGroundOverlay(IdGenerator.generateId(), "subway", this.routeData);
            this.routeOverlay.setCallback(this.routeData.callback);
            sceneManager.addChild(SceneVisitors.nodeFinder.findNodeByName(sceneManager.getRoot(), "\u8def\u7b97\u7ed3\u679c"), this.routeOverlay);
        }

        this.routeOverlay.update();
    }

    @Override
    public void hide() {
        if (this.routeOverlay != null) {
            this.routeOverlay.render();
            // Clearing the field makes the next show() create and attach a new overlay instead of
            // reusing this one.
            this.routeOverlay = null;
        }
    }

    @Override
    public BoundingBox createResult() { return this.routeOverlay != null ? this.routeOverlay.getRouteBounds() : null;
    }
}
