/*
 * POI click listener for the base map controller whose onPOIClick does nothing, so tapping a POI
 * on a map that uses it causes no action.
 */
package com.evvavio.views.navigation;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Poi;

class PoiClickListener implements AMap.OnPOIClickListener {
    final AMapBaseViewController controller;

    PoiClickListener(AMapBaseViewController controller) {
        this.controller = controller;
    }

    @Override // com.amap.api.maps.AMap.OnPOIClickListener
    public void onPOIClick(Poi poi) {
    }
}
