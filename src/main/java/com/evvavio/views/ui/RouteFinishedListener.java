/*
 * Action callback that hands the finished-route event to the shared DXMapApi instance through
 * HandleMapRouteFinished.
 */
package com.evvavio.views.ui;

import com.evvavio.api.DXMapApi;
import com.evvavio.views.component.ActionCallback;

class RouteFinishedListener implements ActionCallback {
    final DXBusNaviViewController controller;

    RouteFinishedListener(DXBusNaviViewController controller) {
        this.controller = controller;
    }

    @Override // com.evvavio.views.component.ActionCallback
    public void onAction() {
        DXMapApi.getInstance().HandleMapRouteFinished();
    }
}
