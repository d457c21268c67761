/*
 * Handles the permission result for the POI search action. A grant with immediate true shows the
 * owning controller's voice view; a grant with immediate false and any denial do nothing.
 */
package com.evvavio.views.ui;

import com.evvavio.permission.PermissionResultCallback;

import java.util.List;

/**
 * POI权限回调
 */
class PoiPermissionCallback implements PermissionResultCallback {

    final PoiDetailActionListener parent;

    PoiPermissionCallback(PoiDetailActionListener parent) {
        this.parent = parent;
    }

    @Override
    public void onDenied(List<String> permissions, boolean neverAsk) {

    }

    @Override
    public void onGranted(List<String> permissions, boolean immediate) {
        if (immediate) {
            parent.controller.voiceView.show();
        }
    }
}
