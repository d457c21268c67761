/*
 * Reacts to a location-state report before navigation starts. Status 0 applies the stored
 * navigation parameters to the map controller and pushes the MapStateNavi state. Statuses 1 to 3
 * each send a message through DXMapApi, and any other nonzero status is ignored.
 */
package com.evvavio.mapstate;

import com.velsanix.location.api.LocationStateCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.api.DXMapApi;

class GpsStatusCallback implements LocationStateCallback {
    final RouteMapState outer;
    /**
     * Route parameters captured at construction and applied only when the status is 0.
     */
    final MapCommand naviParams;

    GpsStatusCallback(RouteMapState routeMapState, MapCommand command) {
        this.outer = routeMapState;
        this.naviParams = command;
    }

    // status 0: GPS is ready, otherwise the reason it cannot be used
    @Override
    public void onLocationState(int status) {
        if (status != 0) {
            if (status == 1) {
                DXMapApi.getInstance().nofityMessageUpdate(0, "GPS模块没有初始化");
            }
            else if (status == 2) {
                DXMapApi.getInstance().nofityMessageUpdate(0, "没有打开GPS");
            }
            else if (status == 3) {
                DXMapApi.getInstance().nofityMessageUpdate(0, "没有获得GPS定位权限");
            }
        }
        else {
            MapViewController.getInstance().applyRouteParams(this.naviParams);
            DXMapApi.getInstance().pushMapState("MapStateNavi");
        }
    }
}
