/*
 * Turns off QR-code positioning on click, after filtering out fast repeat clicks. It hides the QR
 * exit button, disables QR codes in the integrated location manager and resets the LocationConfig
 * singleton.
 */
package com.evvavio.views.ui;

import android.view.View;

import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.location.api.LocationConfig;
import com.evvavio.utlis.ViewUtils;

/**
 * 禁用二维码定位点击监听器
 */
class DisableQrCodeClickListener implements View.OnClickListener {

    final AMapBrowseViewController controller;

    DisableQrCodeClickListener(AMapBrowseViewController parent) {
        controller = parent;
    }

    @Override
    public void onClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        controller.qrExitButton.setVisibility(View.GONE);
        DXIntegratedLocationManager.getInstance().setEnableQRCode(false);
        LocationConfig.getInstance().reset();
    }
}
