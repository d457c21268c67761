/*
 * Global-layout listener that reports the transit list view's height to the selection listener
 * whenever it differs from the last reported value.
 */
package com.evvavio.views.component;

import android.view.ViewTreeObserver;

/**
 * DXSubwayRouteTransitListView
 */
class ViewHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final DXSubwayRouteTransitListView view;

    ViewHeightListener(DXSubwayRouteTransitListView v) {
        view = v;
    }

    @Override
    public void onGlobalLayout() {
        int current = view.getHeight();
        // The pageIndex field holds the last reported height, so layouts with an unchanged height
        // send nothing.
        if (view.pageIndex != current){
            view.pageIndex = current;
            view.selectionListener.onIndexChanged(view.pageIndex);
        }
    }

}
