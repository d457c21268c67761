/*
 * Status listener for drive navigation. Both start and stop report the finished route to DXMapApi
 * and show the overview when routeState has the bit with value 2 set. Only onStart also hides the
 * exit dialog.
 */
package com.evvavio.views.navigation;

import com.evvavio.api.DXMapApi;
import com.evvavio.model.StatusListener;

class DriveNaviStateCallback implements StatusListener {
    final AMapDriveNaviViewController controller;

    DriveNaviStateCallback(AMapDriveNaviViewController controller) {
        this.controller = controller;
    }

    @Override // com.evvavio.model.StatusListener
    public void onStart() {
        controller.hideExitDialog();
        DXMapApi.getInstance().HandleMapRouteFinished();
        if ((controller.routeState & 2) != 0) {
            controller.showOverview();
        }
    }

    @Override // com.evvavio.model.StatusListener
    public void onStop() {
        DXMapApi.getInstance().HandleMapRouteFinished();
        if ((controller.routeState & 2) != 0) {
            controller.showOverview();
        }
    }
}
