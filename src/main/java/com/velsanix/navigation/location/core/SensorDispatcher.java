package com.velsanix.navigation.location.core;

import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.navigation.location.common.SensorScanData;
import com.velsanix.navigation.location.services.sensors.beacon.BeaconMacRssRecord;
import com.velsanix.navigation.location.services.sensors.beacon.BeaconRecordCollector;

/**
 * Passes replayed sensor records on: sensor data to the location listener, beacon records to the
 * beacon collector.
 */
public class SensorDispatcher {

    public void dispatch(SensorScanData data) {
        DXIntegratedLocationManager manager = DXIntegratedLocationManager.getInstance();
        if (manager.mLocationListener != null) {
            manager.mLocationListener.onSimulateDataUpdated(data);
        }
    }

    public void dispatchBeacon(BeaconMacRssRecord record) {
        BeaconRecordCollector.getInstance().addRecord(record);
    }
}
