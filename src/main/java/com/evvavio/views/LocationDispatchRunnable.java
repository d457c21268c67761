/*
 * Wraps one Location as a Runnable so its delivery can be posted for later; the fragment's
 * locationListener is checked when run, and a null listener drops the update.
 */
package com.evvavio.views;

import android.location.Location;

class LocationDispatchRunnable implements Runnable {

    final DXAMapViewFragment fragment;
    final Location location;

    LocationDispatchRunnable(DXAMapViewFragment parent, Location location) {
        this.fragment = parent;
        this.location = location;
    }

    @Override
    public void run() {
        if (fragment.locationListener != null) {
            fragment.locationListener.onLocationChanged(location);
        }
    }

}
