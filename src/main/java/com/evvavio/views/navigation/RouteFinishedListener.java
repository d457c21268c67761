/*
 * Action callback for bus navigation that reports the finished route to DXMapApi through
 * HandleMapRouteFinished each time its action fires; it reads no controller state.
 */
package com.evvavio.views.navigation;

import com.evvavio.api.DXMapApi;
import com.evvavio.views.component.ActionCallback;

class RouteFinishedListener implements ActionCallback {
    final AMapBusNaviViewController controller;

    RouteFinishedListener(AMapBusNaviViewController controller) {
        this.controller = controller;
    }

    @Override // com.evvavio.views.component.ActionCallback
    public void onAction() {
        DXMapApi.getInstance().HandleMapRouteFinished();
    }
}
