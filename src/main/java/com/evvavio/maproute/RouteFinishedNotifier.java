/*
 * Runnable that reports the finished route to the map API singleton;
 * SubwayNavigationStep.updateLocation() posts it to the UI thread.
 */
package com.evvavio.maproute;

import com.evvavio.api.DXMapApi;

class RouteFinishedNotifier implements Runnable {
    final SubwayNavigationStep step;

    RouteFinishedNotifier(SubwayNavigationStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        DXMapApi.getInstance().HandleMapRouteFinished();
    }
}
