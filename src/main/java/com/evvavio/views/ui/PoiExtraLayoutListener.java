package com.evvavio.views.ui;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * Keeps the map's bottom inset equal to the POI panel's height, so the marker stays above the
 * panel. The map is updated only when the height changes.
 */
class PoiExtraLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AMapPoiExtraViewController controller;
    final RelativeLayout layout;
    int height = -1;

    PoiExtraLayoutListener(AMapPoiExtraViewController controller, RelativeLayout layout) {
        this.controller = controller;
        this.layout = layout;
    }

    @Override
    public void onGlobalLayout() {
        int h = layout.getHeight();
        if (h != height) {
            height = h;
            controller.mapFragment.setFloorIndex(h);
            controller.mapFragment.setPadding(100, 100, 100, h);
        }
    }
}
