/*
 * Back button on the share-position screen. It sends a goBack map command through DXMapApi, and
 * drops the tap when isFastClick returns true.
 */
package com.evvavio.views.ui;

import android.view.View;

import com.velsanix.map.interfaces.MapCommand;
import com.evvavio.api.DXMapApi;
import com.evvavio.utlis.ViewUtils;

class ShareBackClickListener implements View.OnClickListener {
    final DXSharePositionViewController controller;

    ShareBackClickListener(DXSharePositionViewController controller) {
        this.controller = controller;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (!ViewUtils.isFastClick()) {
            MapCommand cmd = new MapCommand();
            cmd.command = "goBack";
            DXMapApi.getInstance().runCommand(cmd);
        }
    }
}
