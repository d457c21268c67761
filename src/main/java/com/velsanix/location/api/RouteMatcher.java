package com.velsanix.location.api;

import com.velsanix.location.entity.JniWorldPoint;
import com.velsanix.navigation.location.services.main.offline.LocationEvaluator;

/**
 * Snaps fixes to the route being navigated through the native engine. With no route started a
 * fix passes through unchanged.
 */
public class RouteMatcher {
    private boolean matching = false;

    /** Loads the route (its JSON) into the engine; true when the engine took it. */
    public boolean start(String routeJson, int mode) {
        matching = LocationEvaluator.startRouteMatchExJni(routeJson, mode) == 0;
        return matching;
    }

    public void stop() {
        if (matching) {
            matching = false;
            LocationEvaluator.stopRouteMatchExJni();
        }
    }

    /** x and y are the longitude and latitude of the fix. */
    public JniWorldPoint matchLocation(double x, double y, int floor, int mode, double heading, long timestamp) {
        if (matching) {
            return LocationEvaluator.matchLocationPoint(x, y, floor, heading, mode, timestamp);
        }
        JniWorldPoint point = new JniWorldPoint();
        point.x = x;
        point.y = y;
        point.angle = heading;
        return point;
    }
}
