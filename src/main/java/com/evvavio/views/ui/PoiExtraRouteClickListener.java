package com.evvavio.views.ui;

import android.view.View;

import com.evvavio.api.DXMapApi;
import com.evvavio.utlis.ViewUtils;

/**
 * Route button of the POI panel. Debounced; runs controller.pendingCommand, the "takeToThere"
 * copy of the shown POI's command.
 */
class PoiExtraRouteClickListener implements View.OnClickListener {
    final AMapPoiExtraViewController controller;

    PoiExtraRouteClickListener(AMapPoiExtraViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        if (ViewUtils.isFastClick() || controller.pendingCommand == null) {
            return;
        }
        DXMapApi.getInstance().runCommand(controller.pendingCommand);
    }
}
