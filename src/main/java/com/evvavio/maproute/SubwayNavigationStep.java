/*
 * Drives live subway navigation. show() builds the transit overlay once and starts its matching.
 * start() opens the subway navigation page with this step in the command. updateLocation()
 * compares the overlay's nearest node with currentStop, then with nextStop. As a result, each stop
 * change toasts once and each next-stop change sets the page title and toasts once. UI work is
 * posted to the activity's UI thread.
 */
package com.evvavio.maproute;

import android.util.Log;

import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.location.api.LocationState;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.map.interfaces.TripMode;
import com.velsanix.scene.IdGenerator;
import com.velsanix.scene.SceneManager;
import com.evvavio.scene.OverlayFactory;
import com.evvavio.scene.SceneVisitors;
import com.evvavio.overlay.NaviEvent;
import com.evvavio.overlay.TransitRouteOverlay;

public class SubwayNavigationStep extends BaseRouteMode {
    public TransitRouteOverlay routeOverlay = null;
    /**
     * Chooses which of the two suffixes ends the next-stop message built in updateLocation().
     */
    public boolean alighting = false;

    /**
     * The last nearest node seen; a later fix nearest the same node changes nothing.
     */
    NaviEvent currentStop = null;
    NaviEvent nextStop = null;

    public SubwayNavigationStep() {
        this.tripMode = TripMode.TripModeTypeSubway;
    }

    @Override
    public void start() {
        if (this.routeData != null) {
            MapCommand param = this.buildRouteParams("");
            param.command = "startNavigation";
            param.put("routeStep", this);
            this.mapApi.openPage2("amapSubwayNavi", param);
        }
    }

    @Override
    public void updateLocation(LocationState location) {
        if (this.routeOverlay != null) {
            if (location.isValid()) {
                MapViewController.getInstance().activity.runOnUiThread(new RouteFinishedNotifier(this));
                return;
            }

            GeoPoint3 pt = new GeoPoint3(location.latitude, location.longitude);
            NaviEvent node = this.routeOverlay.findNearNode(pt);
            // Worked case: currentStop is A and the fix is now nearest B. B is stored, the arrival
            // toast is posted with B's endpoint flag, and findNode(B) is then compared with
            // nextStop.
            if (node != null && this.currentStop != node) {
                Log.d("DXMapSubwayRouteStep", "Current Stop is:" + node.name);
                this.currentStop = node;

                boolean finished = node.endpoint;
                MapViewController.getInstance().activity.runOnUiThread(new StopArrivalToast(this, finished));
                node = this.routeOverlay.findNode(this.currentStop);
                // Only a new next stop produces the title and toast, so repeated fixes between the
                // same two stops announce it once.
                if (node != null && node != this.nextStop) {
                    this.nextStop = this.routeOverlay.findNode(this.currentStop);
                    String msg = "\u5373\u5c06\u5230\u8fbe" + this.nextStop.name;
                    if (!this.alighting) {
                        msg += "\uff0c\u8bf7\u5728\u6b64\u7ad9\u6362\u4e58\u3002";
                    } else {
                        msg += "\uff0c\u8bf7\u5728\u6b64\u7ad9\u4e0b\u8f66\u3002";
                    }

                    // The message becomes the page title right away and is also shown as a toast
                    // on the UI thread.
                    MapViewController.getInstance().getViewListener().onPageTitleChanged(msg);
                    MapViewController.getInstance().activity.runOnUiThread(new SubwayMessageToast(this, msg));
                }
            }
        }

        super.updateLocation(location);
    }

    @Override
    public void stop() {
        this.stopped = true;
        this.mapApi.popPageInternal(false, true, new SubwayNavigationCallback(this));
    }

    @Override
    public void show() {
        SceneManager sceneManager = MapViewController.getInstance().getMapFragment().getLocationManager();
        OverlayFactory overlayFactory = OverlayFactory.getInstance();
        // The overlay is built only once; later show() calls neither refresh it nor restart
        // matching, unlike the bus step, which updates on every show().
        if (this.routeOverlay == null) {
            this.routeOverlay = overlayFactory.createGroundOverlay(IdGenerator.generateId(), "subway", this.routeData);
            this.routeOverlay.setCallback(this.routeData.callback);

            sceneManager.addChild(SceneVisitors.nodeFinder.findNodeByName(sceneManager.getRoot(), "\u5bfc\u822a\u8def\u7ebf"), this.routeOverlay);
            this.routeOverlay.update();
            this.routeOverlay.startMatching();
        }
    }

    @Override
    public void hide() {
        if (this.routeOverlay != null) {
            // The reference is kept, so a later show() does not rebuild or re-attach the overlay.
            this.routeOverlay.render();
        }
    }
}
