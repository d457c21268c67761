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
class ListTouchBlockListener implements View.OnTouchListener {

    final DXSubwayRouteTransitListView view;

    ListTouchBlockListener(DXSubwayRouteTransitListView v) {
        view = v;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

}
