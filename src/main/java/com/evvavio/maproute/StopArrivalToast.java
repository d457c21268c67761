/*
 * Runnable that SubwayNavigationStep posts when the nearest stop changes. If that stop is an
 * endpoint, it first reports that the route is finished, then toasts the current stop's name.
 */
package com.evvavio.maproute;

import android.widget.Toast;

import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.api.DXMapApi;

class StopArrivalToast implements Runnable {
    final SubwayNavigationStep step;
    final boolean arrived;

    StopArrivalToast(SubwayNavigationStep step, boolean arrived) {
        this.step = step;
        this.arrived = arrived;
    }

    @Override
    public void run() {
        if (this.arrived) {
            DXMapApi.getInstance().HandleMapRouteFinished();
        }

        Toast toast = Toast.makeText(MapViewController.getInstance().activity, (CharSequence)null, 0);
        // currentStop is read when run() executes, so a newer stop set before the UI thread gets
        // here is the one shown.
        toast.setText("\u5f53\u524d\u7ad9\u70b9:" + this.step.currentStop.name);
        toast.show();
    }
}
