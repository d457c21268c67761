/*
 * Latitude and longitude as doubles; isZero is true only when both are exactly 0, which is what
 * the no-argument constructor leaves.
 */
package com.velsanix.foundation.utils;

public class GeoPoint3 {
    public double latitude = 0;
    public double longitude = 0;

    public GeoPoint3() {

    }

    public GeoPoint3(double lat, double lng) {
        this.latitude = lat;
        this.longitude = lng;
    }
    public boolean isZero(){
        if(latitude == 0&&longitude==0){return true;}
        return  false;
    }
    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }
}
