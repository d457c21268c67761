/*
 * Click handler that asks the transit list view's selection listener to refresh, and does nothing
 * when no listener is registered.
 */
package com.evvavio.views.component;

import android.view.View;

/**
 * DXSubwayRouteTransitListView
 */
class LocateClickListener implements View.OnClickListener {

    final DXSubwayRouteTransitListView view;

    LocateClickListener(DXSubwayRouteTransitListView v) {
        this.view = v;
    }

    @Override
    public void onClick(View v) {
        if (view.selectionListener != null) {
            view.selectionListener.onRefresh();
        }
    }
}
