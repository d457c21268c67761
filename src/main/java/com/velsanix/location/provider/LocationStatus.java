package com.velsanix.location.provider;

import com.velsanix.location.sensor.ACCRecord;

import java.util.HashMap;

/**
 * Shared state of the locating run: the locating mode handed to the native engine, the engine's
 * last error code (0 = none), and the latest motion sensor reading of each kind.
 */
public class LocationStatus {
    private static LocationStatus instance;

    public int locationMode = 0;
    public long errorCode = 0;
    private final HashMap<Integer, ACCRecord> latestRecords = new HashMap<>();

    public static synchronized LocationStatus getInstance() {
        if (instance == null) {
            instance = new LocationStatus();
        }
        return instance;
    }

    public int getLocationMode() {
        return locationMode;
    }

    public long getErrorCode() {
        return errorCode;
    }

    /** Keeps the reading as the latest of its sensor kind. */
    public synchronized void addSensorRecord(ACCRecord record) {
        latestRecords.put(record.sensorType, record);
    }
}
