/*
 * Turns each platform GPS fix into a GpsEvent carrying the time, position, altitude, accuracy and
 * speed, and passes it to the owning GpsProvider through setLocation; locationType and
 * positionMode are left at 0.
 */
package com.velsanix.location.provider;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.velsanix.location.entity.GpsEvent;

/**
 * Receives the platform's GPS fixes and hands each one to the provider as a GpsEvent.
 */
class GpsLocationListener implements LocationListener {
    final GpsProvider owner;

    GpsLocationListener(GpsProvider provider, GpsProvider owner) {
        this.owner = owner;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fresh event per fix, so an event handed on earlier is not changed by the next fix.
        GpsEvent event = new GpsEvent();
        event.set(location.getTime(), location.getLatitude(), location.getLongitude(), location.getAltitude(),
                location.getAccuracy());
        event.speed = location.getSpeed();
        owner.setLocation(event);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
