/*
 * Mutable longitude/latitude pair; the no-argument constructor starts at (0, 0).
 */
package com.velsanix.foundation.utils;

public class GeoPoint {
    public double lng;
    public double lat;
    public GeoPoint() {
        lng = 0;
        lat = 0;
    }
    public GeoPoint(double lng, double lat) {
        this.lng = lng;
        this.lat = lat;
    }
}
