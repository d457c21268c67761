/*
 * Click handler that reports the currently selected route to the selection listener as deselected.
 */
package com.evvavio.views.component;

import android.view.View;

/**
 * DXSubwayRouteTransitListView
 */
class ItemActionClickListener implements View.OnClickListener {

    final DXSubwayRouteTransitListView view;

    ItemActionClickListener(DXSubwayRouteTransitListView v) {
        view = v;
    }

    @Override
    public void onClick(View v) {
        if (view.selectionListener != null) {
            // Skips the callback when selectedIndex is at or past the end of the route list, so
            // get is never called out of range.
            if (view.routes.size() > view.selectedIndex) {
                view.selectionListener.onRouteDeselected(view.routes.get(view.selectedIndex));
            }
        }
    }

}
