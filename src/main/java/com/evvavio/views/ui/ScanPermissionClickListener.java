/*
 * On click, unless it is a fast repeat, requests the browse controller's camera permissions
 * against the shared MapViewController activity. ScanPermissionCallback then opens the capture
 * screen if the grant arrives with immediate true.
 */
package com.evvavio.views.ui;

import android.content.Context;
import android.view.View;

import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.permission.PermissionRequester;
import com.evvavio.utlis.ViewUtils;

/**
 * 扫码权限点击监听器
 */
class ScanPermissionClickListener implements View.OnClickListener {

    final AMapBrowseViewController controller;

    ScanPermissionClickListener(AMapBrowseViewController parent) {
        controller = parent;
    }

    @Override
    public void onClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        PermissionRequester.with((Context) MapViewController.getInstance().activity)
                .permissions(AMapBrowseViewController.cameraPermissions)
                .request(new ScanPermissionCallback(this));
    }
}
