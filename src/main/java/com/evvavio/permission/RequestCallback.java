package com.evvavio.permission;

/**
 * Told by PermissionFragment whether every permission was granted when the user came back from
 * the settings screen.
 */
interface RequestCallback {
    void onGranted();

    void onDenied();
}
