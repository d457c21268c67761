/*
 * Handles the permission result for the scan button. A grant with immediate true starts the
 * configured capture activity by name with QRSCAN_REQUEST_CODE, so its result comes back under
 * that code. Denials and grants with immediate false are ignored.
 */
package com.evvavio.views.ui;

import com.velsanix.foundation.utils.AppConfig;
import com.evvavio.api.EvvaVio;
import com.evvavio.permission.PermissionResultCallback;

import java.util.List;

/**
 * 扫码权限回调
 */
class ScanPermissionCallback implements PermissionResultCallback {

    final ScanPermissionClickListener parent;

    ScanPermissionCallback(ScanPermissionClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onDenied(List<String> permissions, boolean neverAsk) {

    }

    @Override
    public void onGranted(List<String> permissions, boolean immediate) {
        if (immediate) {
            EvvaVio.getInstance().startActivityByName(AppConfig.getInstance().getCaptureActivity(),
                    EvvaVio.QRSCAN_REQUEST_CODE);
        }
    }
}
