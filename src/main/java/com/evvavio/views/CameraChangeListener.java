/*
 * Keeps the fragment's compass and cached camera state in step with the AMap camera. While the
 * camera moves, the compass image is counter-rotated. When a move finishes and a map event
 * listener is set, the final target, bearing, tilt and zoom are copied into the fragment's public
 * fields, and the target is passed to onFloorSelected.
 */
package com.evvavio.views;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.velsanix.foundation.utils.GeoPoint3;

    class CameraChangeListener implements AMap.OnCameraChangeListener {
        DXAMapViewFragment fragment;
        public CameraChangeListener(DXAMapViewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // Rotating by the negated bearing keeps the compass aligned with north: a camera
            // bearing of 30 degrees turns the image to -30.
            fragment.compassView.setRotation(-cameraPosition.bearing);
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            // With no listener set, the cached center fields keep their last values.
            if (fragment.mapEventListener != null) {

                fragment.centerLon = cameraPosition.target.longitude;
                fragment.centerLat = cameraPosition.target.latitude;
                fragment.centerBearing = cameraPosition.bearing;
                fragment.centerTilt = cameraPosition.tilt;
                fragment.zoomLevel = cameraPosition.zoom;

                // GeoPoint3 takes latitude first here, the reverse of the lon/lat order used by
                // the fields above.
                GeoPoint3 loc = new GeoPoint3(cameraPosition.target.latitude, cameraPosition.target.longitude);
                fragment.mapEventListener.onFloorSelected(loc);
            }
        }
    }
