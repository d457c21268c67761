/*
 * Route leg backed by an AMapNaviPath; copyTo() adds the naviPath reference and routeId to the
 * base fields, so copies point at the same navigation result.
 */
package com.evvavio.overlay;

import com.amap.api.navi.model.AMapNaviPath;

public class NaviPath extends RoutePath {
    public AMapNaviPath naviPath;

    @Override
    public RoutePath copy() {
        NaviPath path = new NaviPath();
        this.copyTo(path);
        return path;
    }

    @Override
    public void copyTo(RoutePath path) {
        super.copyTo(path);
        // Throws ClassCastException unless path is a NaviPath or subclass.
        NaviPath navPath = (NaviPath) path;
        navPath.naviPath = this.naviPath;
        navPath.routeId = this.routeId;
    }

    @Override
    public Object clone() {
        return this.copy();
    }
}
