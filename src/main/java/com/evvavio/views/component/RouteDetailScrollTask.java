/*
 * Runnable that scrolls a DXRouteDetailView to x 0 and a vertical offset given in dp, converted to
 * pixels with UiUtils.dpToPx when it runs.
 */
package com.evvavio.views.component;

import com.velsanix.foundation.utils.UiUtils;

class RouteDetailScrollTask implements Runnable {

    final DXRouteDetailViewJsBridge bridge;
    final DXRouteDetailView routeView;
    final int scrollY;

    RouteDetailScrollTask(DXRouteDetailViewJsBridge bridge, DXRouteDetailView routeView, int y) {
        this.bridge = bridge;
        this.routeView = routeView;
        this.scrollY = y;
    }

    @Override
    public void run() {
        routeView.scrollTo(0, UiUtils.dpToPx(scrollY));
    }
}
