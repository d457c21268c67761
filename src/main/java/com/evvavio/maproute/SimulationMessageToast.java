/*
 * Runnable that shows a short toast with a fixed message. SubwaySimulationStep posts it to the UI
 * thread with the next-stop message.
 */
package com.evvavio.maproute;

import android.widget.Toast;

import com.velsanix.map.interfaces.MapViewController;

class SimulationMessageToast implements Runnable {
    final SubwaySimulationStep owner;
    final String message;

    SimulationMessageToast(SubwaySimulationStep owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        // The toast is created with null text, which setText fills in; duration 0 is
        // Toast.LENGTH_SHORT.
        Toast toast = Toast.makeText(MapViewController.getInstance().activity, (CharSequence)null, 0);
        toast.setText(this.message);
        toast.show();
    }
}
