/*
 * Receives the point MapStatusDispatcher passes on each status notification.
 */
package com.velsanix.map.fragment;

import com.velsanix.foundation.utils.GeoPoint3;

public interface MapStatusListener {
    void onMapStatusChanged(GeoPoint3 point);
}
