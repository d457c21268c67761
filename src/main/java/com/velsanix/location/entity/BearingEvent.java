package com.velsanix.location.entity;

/**
 * One detected step: its time, its running step number and the heading in degrees.
 */
public class BearingEvent {
    public long time;
    public int step;
    public double angle;

    public BearingEvent(long time, int index, double bearing) {
        this.time = time;
        this.step = index;
        this.angle = bearing;
    }
}
