/*
 * Holds the latest LocationState in result and offers start, beacon and location hooks that do
 * nothing unless overridden.
 */
package com.velsanix.location.engine;

import com.velsanix.location.api.LocationState;
import com.velsanix.navigation.location.services.sensors.beacon.BeaconMacRssRecord;

public class LocationAdapter {

    public LocationState result;

    public void onStart() {
    }

    public void onBeaconRecord(BeaconMacRssRecord record) {
    }

    public void onLocation(LocationState locationResult) {
    }
}
