/*
 * Touch listener that consumes every touch event by returning true, so the touched view's own
 * touch handling never runs.
 */
package com.evvavio.views.component;

import android.view.MotionEvent;
import android.view.View;

/**
 * DXSubwayRouteTransitListView
 */
class MapTouchBlockListener implements View.OnTouchListener {

    private final DXSubwayRouteTransitListView view;

    MapTouchBlockListener(DXSubwayRouteTransitListView v) {
        view = v;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

}
