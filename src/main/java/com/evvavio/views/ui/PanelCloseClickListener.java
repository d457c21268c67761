/*
 * Collapses the POI results panel to its exit layout. It hides the title row and divider (8 is
 * View.GONE), shows the view-results button (0 is View.VISIBLE), exits the sliding layout and
 * passes 40 dp to the map's setFloorIndex.
 */
package com.evvavio.views.ui;

import android.view.View;

import com.velsanix.foundation.utils.UiUtils;

class PanelCloseClickListener implements View.OnClickListener {
    final AMapShowPoisViewController controller;

    PanelCloseClickListener(AMapShowPoisViewController controller) {
        this.controller = controller;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.controller.titleRow.setVisibility(8);
        this.controller.divider.setVisibility(8);
        this.controller.viewResultsButton.setVisibility(0);
        this.controller.scrollLayout.exit();
        this.controller.mapFragment.setFloorIndex(UiUtils.dpToPx(40));
    }
}
