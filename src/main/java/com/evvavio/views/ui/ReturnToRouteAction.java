package com.evvavio.views.ui;

import com.velsanix.map.interfaces.Callback2;
import com.velsanix.map.interfaces.MapCommand;
import com.evvavio.api.DXMapApi;

/**
 * Ignores the result and returns the map to the "MapStateRoute" state.
 */
class ReturnToRouteAction extends Callback2 {
    final DXBusNaviViewController controller;

    ReturnToRouteAction(DXBusNaviViewController controller) {
        this.controller = controller;
    }

    @Override // com.velsanix.map.interfaces.Callback2
    public void run(MapCommand result) {
        DXMapApi.getInstance().goBackToState("MapStateRoute");
    }
}
