/*
 * Shows the current stop name in a single toast that the owning simulation step keeps;
 * onLocationChanged() posts it to the UI thread.
 */
package com.evvavio.maproute;

import android.widget.Toast;

import com.velsanix.map.interfaces.MapViewController;

class StopToastUpdater implements Runnable {
    final SubwaySimulationStep owner;

    StopToastUpdater(SubwaySimulationStep owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast toast;
        StringBuilder builder;
        // The toast is created once and stored on the owner, so each later stop change rewrites
        // and re-shows the same Toast object.
        if (this.owner.stopToast == null) {
            this.owner.stopToast = Toast.makeText(MapViewController.getInstance().activity, (CharSequence)null, 0);
            toast = this.owner.stopToast;
            builder = new StringBuilder();
        } else {
            toast = this.owner.stopToast;
            builder = new StringBuilder();
        }

        // The stop name is read from the owner at run time, not when the runnable was posted.
        toast.setText(builder.append("\u5f53\u524d\u7ad9\u70b9:").append(this.owner.currentStop.name).toString());
        this.owner.stopToast.show();
    }
}
