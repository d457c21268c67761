/*
 * Keeps beacon readings in one process-wide list that SensorDispatcher.dispatchBeacon feeds;
 * addRecord appends each reading and then trims from the front, so the newest readings stay.
 */
package com.velsanix.navigation.location.services.sensors.beacon;

import com.velsanix.navigation.location.services.LocationConstants;

import java.util.ArrayList;

/**
 * Keeps the latest beacon readings, at most LocationConstants.maxRecords, oldest dropped first.
 */
public class BeaconRecordCollector {
    private static BeaconRecordCollector instance;

    private final ArrayList<BeaconMacRssRecord> records = new ArrayList<>();

    public static synchronized BeaconRecordCollector getInstance() {
        if (instance == null) {
            instance = new BeaconRecordCollector();
        }
        return instance;
    }

    public synchronized void addRecord(BeaconMacRssRecord record) {
        records.add(record);
        // With maxRecords 3 and three readings stored, a fourth add makes four and one pass
        // removes index 0, the oldest.
        while (records.size() > LocationConstants.maxRecords) {
            records.remove(0);
        }
    }
}
