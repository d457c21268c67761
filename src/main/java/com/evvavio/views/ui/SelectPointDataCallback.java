/*
 * Watches the loading of one indoor building's data during point selection. Both outcomes clear
 * popupShown and stop early when no popup is open; a failure then just dismisses the popup. A
 * success also needs the controller's indoorSceneId to still equal the bdid this callback was
 * built with, so a load for another building is ignored. It then dismisses the popup, pushes the
 * MapStateSelectPointIndoor state with an openSelectPointPage command for that building, and
 * registers a SelectPointCallback on it.
 */
package com.evvavio.views.ui;

import com.velsanix.map.interfaces.DataLoadListener;
import com.velsanix.map.interfaces.MapCommand;
import com.evvavio.api.DXMapApi;
import com.evvavio.dialog.DXPopupWindowManager;
import com.evvavio.mapstate.SelectPointIndoorState;
import com.evvavio.utlis.EdgeType;

class SelectPointDataCallback implements DataLoadListener {
    final AMapSelectPointViewController controller;
    final String bdid;

    SelectPointDataCallback(AMapSelectPointViewController controller, String bdid) {
        this.controller = controller;
        this.bdid = bdid;
    }

    @Override
    public void onDataLoadStateChanged(int state) { }

    @Override
    public void onDataLoadedFailed() {
        controller.popupShown = false;
        if (DXPopupWindowManager.getInstance().currentPopup == null) {
            return;
        }
        DXPopupWindowManager.getInstance().dismiss();
    }

    @Override
    public void onDataLoadedProgressUpdate(int progress) { }

    @Override
    public void onDataLoadedSucceed() {
        controller.popupShown = false;
        if (DXPopupWindowManager.getInstance().currentPopup == null) {
            return;
        }
        if (!controller.indoorSceneId.equals(bdid)) {
            return;
        }

        DXPopupWindowManager.getInstance().dismiss();
        MapCommand command = MapCommand.create("openSelectPointPage");
        command.put("arealType", "indoor");
        command.put("page", "SelectPointMapPage");
        command.put("saveStack", "false");
        command.put("parentState", "selectIndoorPoint");
        command.put("pointType", controller.pointType == EdgeType.Start? "startPoint" : "endPoint");
        command.put("bdid", bdid);
        // The cast expects pushMapState to return a SelectPointIndoorState for this state name;
        // any other type throws ClassCastException.
        SelectPointIndoorState state = (SelectPointIndoorState) DXMapApi.getInstance().pushMapState("MapStateSelectPointIndoor", command);
        state.registerCallback("selectIndoorPointCallback", new SelectPointCallback(this));
    }
}
