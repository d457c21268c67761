/*
 * On reset, if the fragment's trackingMode is not already none, sets both the outdoor map and the
 * fragment to none; floorListener, if present, is closed either way.
 */
package com.evvavio.views;

import com.velsanix.map.interfaces.UserTrackingMode;

class TrackingResetHandler implements OnTrackingModeResetListener {
    final DXDualMapViewFragment fragment;

    TrackingResetHandler(DXDualMapViewFragment parent) {
        this.fragment = parent;
    }

    @Override
    public void onTrackingModeReset() {
        UserTrackingMode mode = UserTrackingMode.DXUserTrackingModeNone;
        if (mode != this.fragment.trackingMode) {
            this.fragment.outdoorMap.setTrackingMode(mode);
            this.fragment.applyTrackingMode(mode);
        }

        if (this.fragment.floorListener != null) {
            this.fragment.floorListener.onClose();
        }

    }

}
