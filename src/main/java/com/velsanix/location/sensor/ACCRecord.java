package com.velsanix.location.sensor;

/**
 * One motion sensor reading: its values, its sensor kind and its time.
 */
public class ACCRecord {
    public float[] values;
    public int sensorType;
    public long timestamp;
}
