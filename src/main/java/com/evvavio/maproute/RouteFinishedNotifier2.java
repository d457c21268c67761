package com.evvavio.maproute;

import com.evvavio.api.DXMapApi;

/**
 * Runs on the UI thread to report that the walking route has finished.
 */
class RouteFinishedNotifier2 implements Runnable {
    final WalkRouteStep owner;
    RouteFinishedNotifier2(WalkRouteStep owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        DXMapApi.getInstance().HandleMapRouteFinished();
    }
}
