/*
 * Click handler that reports a cancelled point selection. It sends a selectPointCallback command
 * to MapViewController carrying the point type, the indoor state and a retVal of Cancel.
 */
package com.evvavio.views.ui;

import android.view.View;

import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.utlis.EdgeType;

class SelectPointCancelListener implements View.OnClickListener {
    final AMapSelectPointViewController controller;
    final EdgeType pointType;

    SelectPointCancelListener(AMapSelectPointViewController controller, EdgeType pointType) {
        this.controller = controller;
        this.pointType = pointType;
    }

    @Override
    public void onClick(View v) {
        MapCommand command = MapCommand.invokeCallback("selectPointCallback");
        // Any EdgeType other than Start is reported as endPoint.
        command.put("pointType",  pointType == EdgeType.Start ? "startPoint" : "endPoint");
        // arealType carries the boolean returned by isIndoor(), not an indoor or outdoor string.
        command.put("arealType", DXIntegratedLocationManager.getInstance().isIndoor());
        command.put("retVal", "Cancel");
        MapViewController.getInstance().onReceiveCommand(command);
    }
}
