/*
 * Tracks the detail panel's height on each layout pass. When the height changes, it is stored in
 * maxResults and given to the map fragment both as the floor index and as bottom padding, with 100
 * px on the other three sides.
 */
package com.evvavio.views.ui;

import android.widget.RelativeLayout;

/**
 * POI详情布局监听器
 */
class PoiDetailLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {

    final AMapPoiDetailViewController controller;
    final RelativeLayout layout;

    PoiDetailLayoutListener(AMapPoiDetailViewController parent, RelativeLayout relativeLayout) {
        controller = parent;
        layout = relativeLayout;
    }

    @Override
    public void onGlobalLayout() {
        int height = layout.getHeight();
        // Comparing against the stored height means the map padding is not reset on layout passes
        // where the height has not changed.
        if (controller.maxResults != height) {
            controller.maxResults = height;
            controller.mapFragment.setFloorIndex(controller.maxResults);
            controller.mapFragment.setPadding(100, 100, 100, controller.maxResults);
        }
    }
}
