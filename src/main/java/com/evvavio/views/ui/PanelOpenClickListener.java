/*
 * Expands the POI results panel. It hides the view-results button (8 is View.GONE), shows the
 * title row and divider (0 is View.VISIBLE), opens the sliding layout and passes 280 dp to the
 * map's setFloorIndex.
 */
package com.evvavio.views.ui;

import android.view.View;

import com.velsanix.foundation.utils.UiUtils;

class PanelOpenClickListener implements View.OnClickListener {
    final AMapShowPoisViewController controller;

    PanelOpenClickListener(AMapShowPoisViewController controller) {
        this.controller = controller;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.controller.viewResultsButton.setVisibility(8);
        this.controller.titleRow.setVisibility(0);
        this.controller.divider.setVisibility(0);
        this.controller.scrollLayout.open();
        this.controller.mapFragment.setFloorIndex(UiUtils.dpToPx(280));
    }
}
