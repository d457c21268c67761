/*
 * Continues the search-button flow once permissions are answered. Only a full grant acts: it locks
 * the sliding panel against touch, pointer interception and upward pulls, then shows the voice
 * input view. A denial changes nothing.
 */
package com.evvavio.views.ui;

import com.evvavio.permission.PermissionResultCallback;

import java.util.List;

class SearchPermissionCallback implements PermissionResultCallback {
    final PoisSearchBarListener listener;

    SearchPermissionCallback(PoisSearchBarListener listener) {
        this.listener = listener;
    }

    @Override // com.evvavio.permission.PermissionResultCallback
    public void onDenied(List<String> deniedPermissions, boolean hasNeverAsk) {
    }

    @Override // com.evvavio.permission.PermissionResultCallback
    public void onGranted(List<String> grantedPermissions, boolean allGranted) {
        // A partial grant, where allGranted is false, is treated like a denial.
        if (allGranted) {
            this.listener.controller.scrollLayout.setTouchEnabled(false);
            this.listener.controller.scrollLayout.setPointerInterceptAllowed(false);
            this.listener.controller.scrollLayout.setUpAllowed(false);
            this.listener.controller.voiceView.show();
        }
    }
}
