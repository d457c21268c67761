/*
 * Runs a simulated subway trip. show() builds the transit overlay. start() opens the simulation
 * page and, if the overlay already exists, makes this step its NaviCallback, so simulated
 * positions and the route end come back here. onLocationChanged() tracks the current and next stop
 * as the live subway step does and posts toasts. If show() runs after start(), the overlay keeps
 * the route data's callback instead.
 */
package com.evvavio.maproute;

import android.util.Log;
import android.widget.Toast;

import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.map.interfaces.TripMode;
import com.velsanix.scene.IdGenerator;
import com.velsanix.scene.SceneManager;
import com.evvavio.scene.OverlayFactory;
import com.evvavio.scene.SceneVisitors;
import com.evvavio.overlay.NaviCallback;
import com.evvavio.overlay.NaviEvent;
import com.evvavio.overlay.TransitRouteOverlay;

public class SubwaySimulationStep extends BaseRouteMode implements NaviCallback {
    public TransitRouteOverlay routeOverlay = null;
    public boolean alighting = false;

    /**
     * Reused by StopToastUpdater, which creates it on the UI thread the first time a stop is
     * reached.
     */
    Toast stopToast;
    NaviEvent nextStop = null;
    NaviEvent currentStop = null;

    public SubwaySimulationStep() {
        this.tripMode = TripMode.TripModeTypeSubway;
    }

    @Override
    public void start() {
        if (this.routeData != null) {
            MapCommand cmd = this.buildRouteParams("");
            cmd.command = "startSimulate";
            cmd.put("routeStep", this);
            this.mapApi.openPage2("amapSubwaySimulate", cmd);
            // Skipped when show() has not run yet; a later show() then wires routeData.callback,
            // not this step.
            if (this.routeOverlay != null) {
                this.routeOverlay.setCallback(this);
            }
        }
    }

    @Override
    public void onLocationChanged(GeoPoint3 point) {
        if (this.routeOverlay == null) return;
        NaviEvent node = this.routeOverlay.findNearNode(point);
        // Worked case: currentStop is null and the point is nearest A. A becomes current and the
        // stop toast shows A. findNode(A) becomes nextStop and triggers the message only if it
        // differs from the previous nextStop.
        if (node != null && this.currentStop != node) {
            Log.d("DXMapSubwayRouteStep", "Current Stop is:" + node.name);
            this.currentStop = node;
            MapViewController.getInstance().activity.runOnUiThread(new StopToastUpdater(this));
            node = this.routeOverlay.findNode(this.currentStop);
            if (node != null && node != this.nextStop) {
                this.nextStop = this.routeOverlay.findNode(this.currentStop);
                String message = "\u5373\u5c06\u5230\u8fbe" + this.nextStop.name;
                if (!this.alighting) {
                    message += "\uff0c\u8bf7\u5728\u6b64\u7ad9\u6362\u4e58\u3002";
                } else {
                    message += "\uff0c\u8bf7\u5728\u6b64\u7ad9\u4e0b\u8f66\u3002";
                }

                MapViewController.getInstance().activity.runOnUiThread(new SimulationMessageToast(this, message));
            }
        }
    }

    @Override
    public void onStationChanged(NaviEvent stop) {
    }

    @Override
    public void onTipChanged(String message) {
    }

    @Override
    public void stop() {
        this.mapApi.popPageInternal(false, true, new SimulationCallback(this));
    }

    @Override
    public void show() {
        SceneManager sceneManager = MapViewController.getInstance().getMapFragment().getLocationManager();
        OverlayFactory overlayFactory = OverlayFactory.getInstance();
        if (this.routeOverlay == null) {
            this.routeOverlay = overlayFactory.createGroundOverlay(IdGenerator.generateId(), "subway", this.routeData);
            // start() replaces this callback with the step itself when it runs after this point.
            this.routeOverlay.setCallback(this.routeData.callback);
            sceneManager.addChild(SceneVisitors.nodeFinder.findNodeByName(sceneManager.getRoot(), "\u5bfc\u822a\u8def\u7ebf"), this.routeOverlay);
        }

        // The overlay is refreshed on every show(), not only on the first.
        this.routeOverlay.update();
    }

    @Override
    public void pause() {
        if (this.routeOverlay != null) {
            this.routeOverlay.zoomToRoute();
        }
    }

    @Override
    public void onNavigationEnd() {
        // The report is posted so that it runs on the activity's UI thread rather than on the
        // calling thread.
        MapViewController.getInstance().activity.runOnUiThread(new SimulationFinishedNotifier(this));
    }
}
