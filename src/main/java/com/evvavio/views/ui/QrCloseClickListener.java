/*
 * Leaves QR-code positioning. It hides the exit-scan button, turns QR-code input off in the
 * integrated location manager and restores the location config from its snapshot. Clicks for which
 * isFastClick returns true do nothing.
 */
package com.evvavio.views.ui;

import android.view.View;

import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.location.api.LocationConfig;
import com.evvavio.utlis.ViewUtils;

class QrCloseClickListener implements View.OnClickListener {
    final DXIndoorNaviViewController controller;

    QrCloseClickListener(DXIndoorNaviViewController controller) {
        this.controller = controller;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (!ViewUtils.isFastClick()) {
            this.controller.exitScanButton.setVisibility(8);
            DXIntegratedLocationManager.getInstance().setEnableQRCode(false);
            LocationConfig.getInstance().restoreFromSnapshot();
        }
    }
}
