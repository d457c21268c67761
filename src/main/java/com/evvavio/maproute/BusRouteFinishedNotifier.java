/*
 * Runnable that bus tracking posts to the UI thread; it calls HandleMapRouteFinished.
 */
package com.evvavio.maproute;

import com.evvavio.api.DXMapApi;

class BusRouteFinishedNotifier implements Runnable {
    final BusStopTrackingStep owner;
    BusRouteFinishedNotifier(BusStopTrackingStep owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        DXMapApi.getInstance().HandleMapRouteFinished();
    }
}
