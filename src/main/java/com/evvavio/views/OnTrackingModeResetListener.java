/*
 * TrackingResetHandler implements it, resetting tracking to none and closing floorListener.
 */
package com.evvavio.views;

public interface OnTrackingModeResetListener {
    void onTrackingModeReset();
}
