/*
 * Confirm handler for point selection. It ignores rapid repeat taps and shows loading. It then
 * reverse-geocodes the selected point and notifies the map of a floor change, or, when no point is
 * selected, shows an empty result list.
 */
package com.evvavio.views.ui;

import android.view.View;

import com.evvavio.model.PlaceSearcher;
import com.evvavio.utlis.ViewUtils;

import java.util.ArrayList;

class SelectPointConfirmListener implements View.OnClickListener {
    final AMapSelectPointViewController controller;

    SelectPointConfirmListener(AMapSelectPointViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        controller.showLoading();
        if (controller.selectedPoint != null) {
            PlaceSearcher.getInstance().reverseGeocode(controller.selectedPoint);
            controller.mapFragment.onFloorChanged();
            // pendingListSelect is cleared only on the geocoding path.
            controller.pendingListSelect = false;
        } else {
            controller.showResults(new ArrayList<>());
        }
    }
}
