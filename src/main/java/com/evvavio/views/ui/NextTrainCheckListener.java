package com.evvavio.views.ui;

import com.evvavio.api.DXNextTrainManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the next-train lines in the route header's marquee, and hides the marquee when there is
 * no train information.
 */
class NextTrainCheckListener implements DXNextTrainManager.NextTrainCheckListener {
    final AMapRouteViewController controller;

    NextTrainCheckListener(AMapRouteViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onNextTrainCheckSuccess(List<String> data) {
        controller.sheetView.setMarqueeItems(data);
    }

    @Override
    public void onNextTrainCheckNull() {
        controller.sheetView.setMarqueeItems(new ArrayList<String>());
    }
}
