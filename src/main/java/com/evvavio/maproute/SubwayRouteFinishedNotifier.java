/*
 * Runnable that the subway simulation step posts to the UI thread at navigation end; it calls
 * HandleMapRouteFinished.
 */
package com.evvavio.maproute;

import com.evvavio.api.DXMapApi;

class SubwayRouteFinishedNotifier implements Runnable {
    final SubwaySimulateRouteStep owner;
    SubwayRouteFinishedNotifier(SubwaySimulateRouteStep owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
         DXMapApi.getInstance().HandleMapRouteFinished();
    }
}
