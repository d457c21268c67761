/*
 * Stand-in for the AMap navigation SDK's NaviLatLng. The AMap navigation jar needs Android-only
 * native libraries that do not load on the JVM, so the navigation classes com.evvavio uses are plain
 * stand-ins. A route point (degrees).
 */
package com.amap.api.navi.model;

public class NaviLatLng {
    private final double latitude;
    private final double longitude;

    public NaviLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
