/*
 * Begins a QR scan by requesting DXIndoorNaviViewController.permissions. QrScanPermissionCallback
 * opens the capture activity once every permission is granted. A click for which isFastClick
 * returns true makes no request.
 */
package com.evvavio.views.ui;

import android.content.Context;
import android.view.View;

import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.permission.PermissionRequester;
import com.evvavio.utlis.ViewUtils;

class QrScanClickListener implements View.OnClickListener {
    final DXIndoorNaviViewController controller;

    QrScanClickListener(DXIndoorNaviViewController controller) {
        this.controller = controller;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (!ViewUtils.isFastClick()) {
            PermissionRequester.with((Context) MapViewController.getInstance().activity).permissions(DXIndoorNaviViewController.permissions).request(new QrScanPermissionCallback(this));
        }
    }
}
