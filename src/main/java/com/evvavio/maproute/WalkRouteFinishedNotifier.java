/*
 * Runnable that walking navigation posts to the UI thread; it calls HandleMapRouteFinished.
 */
package com.evvavio.maproute;

import com.evvavio.api.DXMapApi;

class WalkRouteFinishedNotifier implements Runnable {
    final WalkRouteStep owner;
    WalkRouteFinishedNotifier(WalkRouteStep owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        DXMapApi.getInstance().HandleMapRouteFinished();
    }
}
