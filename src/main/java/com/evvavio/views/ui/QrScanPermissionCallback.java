/*
 * Receives the outcome of the QR scan permission request. A full grant starts the capture activity
 * named in AppConfig with EvvaVio.QRSCAN_REQUEST_CODE. A denial or a partial grant does nothing.
 */
package com.evvavio.views.ui;

import com.velsanix.foundation.utils.AppConfig;
import com.evvavio.api.EvvaVio;
import com.evvavio.permission.PermissionResultCallback;

import java.util.List;

class QrScanPermissionCallback implements PermissionResultCallback {
    final QrScanClickListener listener;

    QrScanPermissionCallback(QrScanClickListener listener) {
        this.listener = listener;
    }

    @Override // com.evvavio.permission.PermissionResultCallback
    public void onDenied(List<String> deniedPermissions, boolean hasNeverAsk) {
    }

    @Override // com.evvavio.permission.PermissionResultCallback
    public void onGranted(List<String> grantedPermissions, boolean allGranted) {
        // When allGranted is false some permission was refused, and the capture screen is not
        // opened.
        if (allGranted) {
            EvvaVio.getInstance().startActivityByName(AppConfig.getInstance().getCaptureActivity(), EvvaVio.QRSCAN_REQUEST_CODE);
        }
    }
}
