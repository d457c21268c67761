/*
 * Runs live bus navigation. It opens the subway navigation page and, while an overlay is shown,
 * matches each location update against the route's stops. When the nearest stop changes it posts a
 * stop toast to the UI thread. When the following stop has not been announced yet, it sets the
 * page title and posts an announcement toast. currentStop and destinationStop hold the last stop
 * seen and the last one announced, so repeated fixes near one stop cause no repeats.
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

public class BusStopTrackingStep extends BaseRouteMode {
    public BusStopTrackingStep () {
        tripMode = TripMode.TripModeTypeBus;
    }
    /**
     * When true, the announcement asks the rider to get off rather than to transfer.
     */
    public boolean getOff = false;
    /**
     * currentStop is also read by StopChangedToast when that runnable executes on the UI thread.
     */
    NaviEvent currentStop=null,destinationStop=null;
    public TransitRouteOverlay routeOverlay = null;

    @Override
    public void start() {
        if (routeData!=null) {
            MapCommand params = this.buildRouteParams("");
            params.command = "startNavigation";
            // Passing the step itself lets the opened page refer back to it.
            params.put("routeStep", this);
            mapApi.openPage2("amapSubwayNavi", params);
        }
    }


    @Override
    public void updateLocation(LocationState location) {
        if (routeOverlay!=null) {
            LocationState current = location;
            if (current.isValid()) {
                MapViewController.getInstance().activity.runOnUiThread(new BusRouteFinishedNotifier(this));
                return;
            }
            NaviEvent nearestStop = routeOverlay.findNearNode(new GeoPoint3(current.latitude, current.longitude));
            if (nearestStop!=null) {
                // Reference comparison: getting the same stop object again means no new toast and
                // no announcement.
                if (currentStop!=nearestStop) {
                    Log.d("DXMapBusRouteStep", "Current Stop is:" + nearestStop.name);
                    currentStop=nearestStop;
                    // The endpoint flag goes to the toast, so reaching the final stop also
                    // triggers route-finished handling.
                    boolean arrived = currentStop.endpoint;
                    MapViewController.getInstance().activity.runOnUiThread(new StopChangedToast(this, arrived));
                    // look up the stop after the current one
                    NaviEvent next = routeOverlay.findNode(currentStop);
                    // Announces only when a next stop exists and it is not the one announced
                    // last, which it then becomes.
                    if ((next!=null) && (next!=this.destinationStop)) {
                        this.destinationStop = next;
                        // The tip names the upcoming stop; the default wording asks for a transfer
                        // there.
                        String tip = "即将到达"+this.destinationStop.name+"，请在此站换乘。";
                        if (this.getOff)
                            tip="即将到达"+this.destinationStop.name+"，请在此站下车。";
                        MapViewController.getInstance().getViewListener().onPageTitleChanged(tip);
                        MapViewController.getInstance().activity.runOnUiThread(new StopAnnouncementToast(this, tip));
                    }
                }
            }
        }
        // Runs on every path except the early return above, so base location handling still
        // happens when no overlay exists.
        super.updateLocation(location);
    }
    @Override
    public void stop() {
        stopped = true;
        mapApi.popPageInternal(false, true, new BusNaviCallback(this));
    }

    @Override
    public void show() {
        SceneManager sceneManager = MapViewController.getInstance().getMapFragment().getLocationManager();
        OverlayFactory factory = OverlayFactory.getInstance();
        if (routeOverlay==null) {
            // The overlay is created once; update and startMatching run only on creation, not on
            // later show calls.
            routeOverlay = factory.createGroundOverlay(IdGenerator.generateId(),"bus", routeData);
            routeOverlay.setPointFlags(routeData.flags);
            sceneManager.addChild(
                    SceneVisitors.nodeFinder.findNodeByName(sceneManager.getRoot(), "导航路线"),
                    routeOverlay);
            routeOverlay.update();
            routeOverlay.startMatching();
        }
    }
    @Override
    public void hide() {
        if (routeOverlay !=null) {
            routeOverlay.render();
            // Once the reference is dropped, updateLocation skips stop matching until the next
            // show builds a new overlay.
            routeOverlay = null;
        }
    }
}
