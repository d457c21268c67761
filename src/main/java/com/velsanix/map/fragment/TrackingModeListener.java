/*
 * Callback receiving the new UserTrackingMode whenever tracking mode changes.
 */
package com.velsanix.map.fragment;

import com.velsanix.map.interfaces.UserTrackingMode;

public interface TrackingModeListener {
    void onTrackingModeChanged(UserTrackingMode mode);
}
