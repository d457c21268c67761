/*
 * UI-thread runnable that shows a bus step's prepared announcement as a short toast; the text is
 * fixed when the runnable is built.
 */
package com.evvavio.maproute;

import android.widget.Toast;

import com.velsanix.map.interfaces.MapViewController;

class StopAnnouncementToast implements Runnable {
    final BusStopTrackingStep owner;
    final String message;
    StopAnnouncementToast(BusStopTrackingStep owner, String message) {
        this.owner = owner;
        this.message = message;
    }
    @Override
    public void run() {
        Toast msg = Toast.makeText(MapViewController.getInstance().activity, null, Toast.LENGTH_SHORT);
        msg.setText(message);
        msg.show();
    }
}
