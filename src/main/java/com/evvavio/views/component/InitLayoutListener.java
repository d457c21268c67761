/*
 * Global-layout listener that sets up the transit list view once: after the first layout it
 * computes scroll heights and jumps the panel to its opened layout.
 */
package com.evvavio.views.component;

import android.view.ViewTreeObserver;

/**
 * DXSubwayRouteTransitListView
 */
class InitLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final DXSubwayRouteTransitListView view;

    InitLayoutListener(DXSubwayRouteTransitListView v) {
        view = v;
    }

    @Override
    public void onGlobalLayout() {
        if (!view.initialized) {
            view.updateScrollHeights();
            view.scrollLayout.jumpToOpenedLayout();
            // Setting the flag keeps later layout passes from resetting the panel again.
            view.initialized = true;
        }
    }

}
