/*
 * Click handler that moves the base controller's camera straight to bearing 360 degrees. That is
 * the same heading as 0, so the map points north again.
 */
package com.evvavio.views.navigation;

import android.view.View;

import com.amap.api.maps.CameraUpdateFactory;

class CompassClickListener implements View.OnClickListener {
    final AMapBaseViewController controller;

    CompassClickListener(AMapBaseViewController controller) {
        this.controller = controller;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        CameraUpdateFactory cameraUpdateFactory = new CameraUpdateFactory();
        controller.aMap.moveCamera(CameraUpdateFactory.changeBearing(360.0f));
    }
}
