/*
 * Keeps the compass button turned against the map. Each camera change rotates the button by the
 * negative bearing, so a map bearing of 90 degrees turns the button to -90. Finished camera
 * changes are ignored.
 */
package com.evvavio.views.navigation;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;

class CameraRotationListener implements AMap.OnCameraChangeListener {
    final AMapBaseViewController controller;

    CameraRotationListener(AMapBaseViewController controller) {
        this.controller = controller;
    }

    @Override // com.amap.api.maps.AMap.OnCameraChangeListener
    public void onCameraChange(CameraPosition cameraPosition) {
        controller.compassButton.setRotation(-cameraPosition.bearing);
    }

    @Override // com.amap.api.maps.AMap.OnCameraChangeListener
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
    }
}
