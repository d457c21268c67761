package com.velsanix.navigation.location.common;

/**
 * A replayed GPS record (log type 7): values are longitude, latitude and accuracy.
 */
public class GPSScanData extends SensorScanData {
    public int locationType;
}
