/*
 * Click handler for leaving bus navigation. It destroys the shared NavigationSession first and
 * only then returns the map to the MapStatePoi state through DXMapApi.
 */
package com.evvavio.views.navigation;

import android.view.View;

import com.evvavio.api.DXMapApi;
import com.evvavio.model.NavigationSession;

class BusExitClickListener implements View.OnClickListener {
    final AMapBusNaviViewController controller;

    BusExitClickListener(AMapBusNaviViewController controller) {
        this.controller = controller;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        NavigationSession.getInstance().destroy();
        DXMapApi.getInstance().goBackToState("MapStatePoi");
    }
}
