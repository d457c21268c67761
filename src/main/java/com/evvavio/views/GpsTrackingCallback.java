/*
 * Receives the mode chosen by the toggle that GpsStatusCallback started and applies it to the
 * outer fragment, updating the location icon before calling locateToCurrent with the same mode.
 */
package com.evvavio.views;

import com.velsanix.map.fragment.TrackingModeListener;
import com.velsanix.map.interfaces.UserTrackingMode;

class GpsTrackingCallback implements TrackingModeListener {

    final GpsStatusCallback parentCallback;

    GpsTrackingCallback(GpsStatusCallback parent) {
        parentCallback = parent;
    }

    @Override
    public void onTrackingModeChanged(UserTrackingMode trackingMode) {
        parentCallback.fragment.updateLocationIcon(trackingMode);
        parentCallback.fragment.locateToCurrent(trackingMode);
    }

}
