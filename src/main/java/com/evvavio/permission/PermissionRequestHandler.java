package com.evvavio.permission;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts PermissionRequestFragment results to a PermissionCallback2. Grant and denial results are
 * forwarded only when a callback was supplied.
 */
class PermissionRequestHandler implements PermissionCallback {
    final PermissionRequestFragment requester;

    PermissionRequestHandler(PermissionRequestFragment requester) {
        this.requester = requester;
    }

    @Override
    public void requestPermissions(Activity activity, List<String> permissions, PermissionCallback2 callback) {
        // Passes a copy of the list, so later changes by the caller do not reach the pending
        // request.
        PermissionRequestFragment.request(activity, new ArrayList<String>(permissions), this, callback);
    }

    @Override
    public void onPermissionRationale(Activity activity, List<String> permissions, boolean all, PermissionCallback2 callback) {
    }

    @Override
    public void onPermissionGranted(Activity activity, List<String> permissions, List<String> granted, boolean all, PermissionCallback2 callback) {
        if(callback != null) {
            callback.onGranted(granted, all);
        }

    }

    @Override
    public void onPermissionDenied(Activity activity, List<String> permissions, List<String> denied, boolean never, PermissionCallback2 callback) {
        if(callback != null) {
            callback.onDenied(denied, never);
        }

    }
}
