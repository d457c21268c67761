/*
 * UI-thread runnable for a bus stop change. If the stop was the endpoint, it first triggers
 * route-finished handling, then it toasts the stop name. The name is read from owner.currentStop
 * when run executes, so a stop change before that shows the newer stop.
 */
package com.evvavio.maproute;

import android.widget.Toast;

import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.api.DXMapApi;

class StopChangedToast implements Runnable {
    final BusStopTrackingStep owner;
    final boolean arrived;
    StopChangedToast(BusStopTrackingStep owner, boolean arrived) {
        this.owner = owner;
        this.arrived = arrived;
    }
    @Override
    public void run() {
        if (arrived)
            DXMapApi.getInstance().HandleMapRouteFinished();
        Toast msg = Toast.makeText(MapViewController.getInstance().activity, null, Toast.LENGTH_SHORT);
        msg.setText("当前站点:" + owner.currentStop.name);
        msg.show();
    }
}
