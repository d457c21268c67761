/*
 * Runnable that shows a short toast with a given message. SubwayNavigationStep posts it with the
 * same text it sets as the page title.
 */
package com.evvavio.maproute;

import android.widget.Toast;

import com.velsanix.map.interfaces.MapViewController;

class SubwayMessageToast implements Runnable {
    final SubwayNavigationStep step;
    final String message;

    SubwayMessageToast(SubwayNavigationStep step, String message) {
        this.step = step;
        this.message = message;
    }

    @Override
    public void run() {
        // The null text given at creation is replaced through setText before show().
        Toast toast = Toast.makeText(MapViewController.getInstance().activity, (CharSequence)null, 0);
        toast.setText(this.message);
        toast.show();
    }
}
