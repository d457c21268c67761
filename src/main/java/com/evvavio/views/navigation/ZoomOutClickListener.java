/*
 * Click handler that zooms the base controller's map out by one level per tap, moving the camera
 * at once without animation.
 */
package com.evvavio.views.navigation;

import android.view.View;

import com.amap.api.maps.CameraUpdateFactory;

class ZoomOutClickListener implements View.OnClickListener {
    final AMapBaseViewController controller;

    ZoomOutClickListener(AMapBaseViewController controller) {
        this.controller = controller;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        controller.aMap.moveCamera(CameraUpdateFactory.zoomOut());
    }
}
