/*
 * Runnable that the subway simulation step posts to the UI thread when the station changes. It
 * shows a short toast made of a current-station label and the stop's name.
 */
package com.evvavio.maproute;

import android.widget.Toast;

import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.overlay.NaviEvent;

class StationToast implements Runnable {
    final SubwaySimulateRouteStep owner;
    final NaviEvent stop;
    StationToast(SubwaySimulateRouteStep owner, NaviEvent stop) {
        this.owner = owner;
        this.stop = stop;
    }
    @Override
    public void run() {
        // The toast is created with null text, and its text is set before show.
        Toast msg = Toast.makeText(MapViewController.getInstance().activity, null, Toast.LENGTH_SHORT);
        msg.setText("当前站点:" + stop.name);
        msg.show();
    }
}
