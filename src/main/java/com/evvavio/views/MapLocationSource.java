/*
 * Serves as AMap's location source for the fragment: activate stores the callback AMap supplies in
 * fragment.locationListener, and deactivate clears it, after which setLocationResult no longer
 * delivers positions.
 */
package com.evvavio.views;

import com.amap.api.maps.LocationSource;

    class MapLocationSource implements LocationSource {
        DXAMapViewFragment fragment;

        public MapLocationSource(DXAMapViewFragment frg) {
            fragment = frg;
        }

        @Override
        public void activate(OnLocationChangedListener onLocationChangedListener) {
            fragment.locationListener = onLocationChangedListener;
        }

        @Override
        public void deactivate() {
            fragment.locationListener = null;
        }
}
