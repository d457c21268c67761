package com.evvavio.overlay;

import com.velsanix.foundation.utils.GeoPoint3;

/**
 * Progress of a guided route overlay: the tip for the step now running, each position reached,
 * the stop reached on a ride, and the end of the route.
 */
public interface NaviCallback {
    void onTipChanged(String tip);

    void onLocationChanged(GeoPoint3 location);

    void onStationChanged(NaviEvent station);

    void onNavigationEnd();
}
