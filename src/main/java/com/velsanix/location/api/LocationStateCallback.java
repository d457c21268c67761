package com.velsanix.location.api;

/**
 * Answer of DXIntegratedLocationManager.checkLocationState: 0 when GPS locating can run, 1 when
 * the GPS provider is not initialised, 2 when GPS is off, 3 without location permission.
 */
public interface LocationStateCallback {
    void onLocationState(int state);
}
