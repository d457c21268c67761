package com.velsanix.navigation.location.common;

/**
 * One replayed sensor record: its log type (3 and 4 motion sensors), time and values.
 */
public class SensorScanData {
    public int type;
    public long timestamp;
    public float[] values;
}
