/*
 * Map command callback that ignores its result argument and returns the map to the state named
 * MapStateRoute through DXMapApi's goBackToState.
 */
package com.evvavio.views.ui;

import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.evvavio.api.DXMapApi;

class ReturnToRouteAction extends MapCommandCallback {
    final DXBusNaviViewController controller;

    ReturnToRouteAction(DXBusNaviViewController controller) {
        this.controller = controller;
    }

    @Override // com.velsanix.map.interfaces.MapCommandCallback
    public void run(MapCommand result) {
        DXMapApi.getInstance().goBackToState("MapStateRoute");
    }
}
