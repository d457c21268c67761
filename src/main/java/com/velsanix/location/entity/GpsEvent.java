package com.velsanix.location.entity;

/**
 * One satellite fix as the providers pass it on: degrees, metres, m/s and milliseconds.
 */
public class GpsEvent {
    public double latitude;
    public double longitude;
    public double altitude;
    public float accuracy;
    public long time;
    public float speed;
    public int locationType;
    /** 1 when the fix is known to be outdoors. */
    public int positionMode;

    public void set(long time, double latitude, double longitude, double altitude, float accuracy) {
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.accuracy = accuracy;
    }
}
