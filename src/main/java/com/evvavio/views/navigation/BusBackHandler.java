/*
 * Replaces the exit confirmation of NaviExitConfirmDialog for bus navigation. Instead of asking
 * the user, showExitConfirm sends the map straight back to the MapStateRoute state through
 * DXMapApi.
 */
package com.evvavio.views.navigation;

import android.content.Context;

import com.evvavio.api.DXMapApi;
import com.evvavio.views.component.NaviExitConfirmDialog;

class BusBackHandler extends NaviExitConfirmDialog {
    final AMapBusNaviViewController controller;

    BusBackHandler(AMapBusNaviViewController controller) {
        this.controller = controller;
    }

    @Override // com.evvavio.views.component.NaviExitConfirmDialog
    public void showExitConfirm(Context context) {
        DXMapApi.getInstance().goBackToState("MapStateRoute");
    }
}
