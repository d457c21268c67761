/*
 * When AMap reports that the map has loaded, tells the fragment's mapEventListener that
 * initialization has finished; nothing happens if no listener is set at that moment.
 */
package com.evvavio.views;

import com.amap.api.maps.AMap;

    class MapLoadedListener implements AMap.OnMapLoadedListener {
        DXAMapViewFragment fragment;
        public MapLoadedListener(DXAMapViewFragment fragment) {
            this.fragment = fragment;
        }
        @Override
        public void onMapLoaded() {
            if (fragment.mapEventListener != null) {
                fragment.mapEventListener.onMapInitFinished();
            }
        }
    }
