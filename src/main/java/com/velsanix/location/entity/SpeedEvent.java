package com.velsanix.location.entity;

/**
 * One speed reading and its time.
 */
public class SpeedEvent {
    public long time;
    public double speed;

    public SpeedEvent(long time, double reading) {
        this.time = time;
        this.speed = reading;
    }
}
