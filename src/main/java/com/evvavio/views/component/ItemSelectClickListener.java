/*
 * Click handler that reports the currently selected route to the selection listener as selected.
 */
package com.evvavio.views.component;

import android.view.View;

/**
 * DXSubwayRouteTransitListView
 */
class ItemSelectClickListener implements View.OnClickListener {

    final DXSubwayRouteTransitListView view;

    ItemSelectClickListener(DXSubwayRouteTransitListView v) {
        view = v;
    }

    @Override
    public void onClick(View v) {
        if (view.selectionListener != null) {
            // Skips the callback when selectedIndex is at or past the end of the route list, so
            // get is never called out of range.
            if (view.routes.size() > view.selectedIndex) {
                view.selectionListener.onRouteSelected(view.routes.get(view.selectedIndex));
            }
        }
    }
}
