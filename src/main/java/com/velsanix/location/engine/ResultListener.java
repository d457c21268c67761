/*
 * Callback notified on start and handed the current list of geofences.
 */
package com.velsanix.location.engine;

import com.velsanix.foundation.geo.GeoFence;

import java.util.List;

/**
 * 定位结果回调监听
 */
public interface ResultListener {
    void onStart();

    void onGeofences(List<GeoFence> geoFenceList);
}
