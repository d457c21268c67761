package com.evvavio.views.ui;

import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.model.NavigationSession;

/**
 * A tap on the transit list's message ("no route" or a failure) plans the route again for the
 * current trip mode.
 */
class SubwayRouteListener implements com.evvavio.views.component.OnActionListener {
    final AMapRouteViewController controller;

    SubwayRouteListener(AMapRouteViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onAction() {
        controller.subwayListView.showLoading();
        NavigationSession.getInstance().planRoute(MapViewController.getInstance().tripMode, null, null, controller);
    }
}
