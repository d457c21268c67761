/*
 * Handles a click by building a MapCommand named "goBack" and running it through the DXMapApi
 * singleton; the clicked view is not used.
 */
package com.evvavio.views.ui;

import android.view.View;

import com.velsanix.map.interfaces.MapCommand;
import com.evvavio.api.DXMapApi;

/**
 * 返回地图点击监听器
 */
class BackToMapClickListener implements View.OnClickListener {

    final AMapMetroLineController controller;

    BackToMapClickListener(AMapMetroLineController parent) {
        controller = parent;
    }

    @Override
    public void onClick(View v) {
        MapCommand command = new MapCommand();
        command.command = "goBack";
        DXMapApi.getInstance().runCommand(command);
    }
}
