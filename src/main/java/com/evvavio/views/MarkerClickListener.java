/*
 * Reports marker taps to mapEventListener by resolving each marker's snippet to a scene object in
 * dataSource; only objects whose type name is DXMarker are reported.
 */
package com.evvavio.views;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.velsanix.scene.SceneObject;

    class MarkerClickListener implements AMap.OnMarkerClickListener {
        DXAMapViewFragment fragment;

        public MarkerClickListener(DXAMapViewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            SceneObject obj = fragment.dataSource.findById(marker.getSnippet());
            if (obj != null && obj.getTypeName().equals("DXMarker")) {
                if (fragment.mapEventListener != null) {
                    fragment.mapEventListener.onMarkerTapped(obj);
                }
            }
            // Returning false leaves the tap unconsumed, so AMap's default marker handling still
            // runs.
            return false;
        }
    }
