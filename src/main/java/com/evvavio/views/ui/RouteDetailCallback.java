package com.evvavio.views.ui;

import com.velsanix.foundation.utils.MapConfig;
import com.evvavio.views.component.RouteInfo;

import java.util.ArrayList;

/**
 * The trip-mode tabs of the route header, in the order of MapConfig.tripModes. Icons and names are
 * looked up by trip mode code, and each tab keeps that code as its index.
 */
class RouteDetailCallback extends ArrayList<RouteInfo> {
    final AMapRouteViewController controller;

    RouteDetailCallback(AMapRouteViewController controller) {
        this.controller = controller;
        MapConfig config = MapConfig.getInstance();
        for (int code : config.tripModes) {
            add(new RouteInfo(config.tripModeIcons[code], config.tripModeNames[code], code));
        }
    }
}
