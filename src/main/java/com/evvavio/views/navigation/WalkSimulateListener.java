/*
 * Route overlay listener for walk simulation. Selecting any route item starts navigation mode 2 on
 * the shared NavigationSession with a WalkResumeCallback. showMessage opens a dialog whose button
 * answers go to ExitDialogListener. All other item events are ignored.
 */
package com.evvavio.views.navigation;

import com.velsanix.foundation.utils.MessageDialog;
import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.model.NavigationSession;
import com.evvavio.model.OverlayListener;
import com.evvavio.overlay.RouteOptionList;

class WalkSimulateListener implements OverlayListener {
    final AMapWalkSimulateViewController controller;

    WalkSimulateListener(AMapWalkSimulateViewController controller) {
        this.controller = controller;
    }

    @Override // com.evvavio.model.OverlayListener
    public void selectItem(RouteOptionList routeOptionList, int i) {
        // The selected list and index are not passed on, so every selection starts the same
        // session. The callback later marks the controller as arrived and finishes the simulated
        // walk.
        NavigationSession.getInstance().startNavigation(2, new WalkResumeCallback(this));
    }

    @Override // com.evvavio.model.OverlayListener
    public void showMessage(String str) {
        // The incoming str is never shown; the dialog always uses fixed texts built here.
        MessageDialog messageDialog = new MessageDialog(MapViewController.getInstance().activity, "\u7f51\u7edc\u4e0d\u4f73\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", "\u786e\u5b9a", "", new ExitDialogListener(this));
        messageDialog.show();
    }

    @Override // com.evvavio.model.OverlayListener
    public void focusItem(RouteOptionList routeOptionList, int i) {
    }

    @Override // com.evvavio.model.OverlayListener
    public void highlightItem(RouteOptionList routeOptionList, int i) {
    }

    @Override // com.evvavio.model.OverlayListener
    public void showItem(RouteOptionList routeOptionList, int i) {
    }

    @Override // com.evvavio.model.OverlayListener
    public void unfocusItem(RouteOptionList routeOptionList, int i) {
    }

    @Override // com.evvavio.model.OverlayListener
    public void removeItem(RouteOptionList routeOptionList, int i) {
    }
}
