package com.velsanix.location.entity;

/**
 * A point returned by the native route matcher: x is the longitude, y the latitude, with the
 * heading in degrees and the accuracy in metres.
 */
public class JniWorldPoint {
    public double x;
    public double y;
    public double angle;
    public double accuracy;

    public JniWorldPoint() {
    }
}
