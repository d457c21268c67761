/*
 * Click handler that moves the transit panel between opened and exited, chosen by the current
 * title, and reports the new index to the selection listener.
 */
package com.evvavio.views.component;

import android.view.View;

/**
 * DXSubwayRouteTransitListView
 */
class ToggleMapClickListener implements View.OnClickListener {

    final DXSubwayRouteTransitListView view;

    ToggleMapClickListener(DXSubwayRouteTransitListView v) {
        view = v;
    }

    @Override
    public void onClick(View v) {
        int index;
        // The show-map title, which the panel listener sets for the opened and closed states,
        // leads to open with index 1; any other title exits with index 0.
        boolean showHalf = view.getTitle().equals("显示地图");
        view.scrollLayout.setSnapPending(true);
        if (showHalf) {
            index = 1;
            view.scrollLayout.open();
        } else {
            index = 0;
            view.scrollLayout.exit();
        }
        if (view.selectionListener != null) view.selectionListener.onIndexSelected(index);
    }
}
