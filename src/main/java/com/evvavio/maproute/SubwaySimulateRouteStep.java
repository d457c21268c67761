/*
 * Runs a simulated transit leg. start opens the bus simulation page with the step attached, and
 * the step also serves as the overlay's navigation callback. Station changes and the end of
 * navigation are handed to the UI thread as toast and route-finished runnables. show creates the
 * ground overlay once and refreshes it on every call, and pause zooms to it.
 */
package com.evvavio.maproute;

import android.util.Log;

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

public class SubwaySimulateRouteStep extends BaseRouteMode implements NaviCallback {
    public SubwaySimulateRouteStep () {
        // The trip mode is bus, so the factories' subway countdown never counts this step.
        tripMode = TripMode.TripModeTypeBus;
    }
    public TransitRouteOverlay routeOverlay = null;
    @Override
    public void start() {
        if (routeData!=null) {
            MapCommand params = this.buildRouteParams("");
            params.command = "startSimulate";
            params.put("routeStep", this);
            mapApi.openPage2("amapBusSimulate", params);
            // The callback is registered only if show has already built the overlay; calling start
            // first leaves the overlay without it.
            if (routeOverlay!=null) {
                routeOverlay.setCallback(this);
            }
        }
    }

    @Override
    public void onLocationChanged(GeoPoint3 nearestPoint) {

    }

    @Override
    public void onStationChanged(NaviEvent nearestStop) {

            // nearestStop must be non-null, since its name is read here.
            Log.d("OnStationChanged", "Current Stop is:" + nearestStop.name);
            MapViewController.getInstance().activity.runOnUiThread(new StationToast(this, nearestStop));

    }

    @Override
    public void onTipChanged(String message) {

    }

    @Override
    public void stop() {
        // Unlike the bus and walk navigation steps, stop does not set stopped here.
        mapApi.popPageInternal(false, true, new SubwaySimulateCallback(this));
    }

    @Override
    public void show() {
        SceneManager sceneManager = MapViewController.getInstance().getMapFragment().getLocationManager();
        OverlayFactory factory = OverlayFactory.getInstance();
        if (routeOverlay==null) {
            // Attached under a different named scene node from the one the bus display steps use.
            routeOverlay = factory.createGroundOverlay(IdGenerator.generateId(),"subway", routeData);
            routeOverlay.setPointFlags(routeData.flags);
            sceneManager.addChild(
                    SceneVisitors.nodeFinder.findNodeByName(sceneManager.getRoot(), "导航路线"),
                    routeOverlay);
        }
        routeOverlay.update();
    }
    @Override
    public void pause() {
        if (routeOverlay !=null)
            routeOverlay.zoomToRoute();
    }

    @Override
    public void onNavigationEnd() {
            MapViewController.getInstance().activity.runOnUiThread(new SubwayRouteFinishedNotifier(this));
    }
}
