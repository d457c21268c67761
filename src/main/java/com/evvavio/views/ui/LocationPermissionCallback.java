package com.evvavio.views.ui;

import com.evvavio.permission.PermissionResultCallback;

import java.util.List;

/**
 * Starts voice input once all requested permissions are granted. A denial or partial grant
 * leaves the browse screen as is.
 */
class LocationPermissionCallback implements PermissionResultCallback {
    final BrowseViewCallback callback;

    LocationPermissionCallback(BrowseViewCallback callback) {
        this.callback = callback;
    }

    @Override // com.evvavio.permission.PermissionResultCallback
    public void onDenied(List<String> deniedPermissions, boolean hasNeverAsk) {
    }

    @Override // com.evvavio.permission.PermissionResultCallback
    public void onGranted(List<String> grantedPermissions, boolean allGranted) {
        if (allGranted) {
            this.callback.browseController.voiceView.show();
        }
    }
}
