/*
 * Runs walking navigation. start clears stopped and opens the walk navigation page. Each location
 * update runs the base handling and, when the fix has a non-empty resultId, posts route-finished
 * handling. stop sets stopped, so later updates are ignored.
 */
package com.evvavio.maproute;

import com.velsanix.location.api.LocationState;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.map.interfaces.TripMode;

public class WalkRouteStep extends BaseRouteMode {
    public WalkRouteStep () {
        tripMode = TripMode.TripModeTypeWalk;
    }
    @Override
    public void start() {
        // Resetting stopped means a restart after stop handles location updates again.
        stopped = false;
        if (routeData!=null) {
            MapCommand params = this.buildRouteParams("");
            params.command = "startNavigation";
            mapApi.openPage2("amapWalkNavi", params);
        }
    }
    @Override
    public void updateLocation(LocationState location) {
        if (stopped) return;
        super.updateLocation(location);
        // resultId must be non-null, and every update whose resultId is non-empty posts another
        // notifier.
        if (location.resultId.length() > 0) {
            MapViewController.getInstance().activity.runOnUiThread(new WalkRouteFinishedNotifier(this));
        }
    }
    @Override
    public void stop() {
        stopped = true;
        mapApi.popPageInternal(false, true, new WalkNaviCallback(this));
    }
}
