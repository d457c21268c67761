/*
 * Serves as the PermissionCallback that permission requests report back to. requestPermissions()
 * starts a request through PermissionRequestFragment.request, passing itself as the handler and
 * carrying the caller's result callback along. The grant and denial hooks relay results to that
 * same callback.
 */
package com.evvavio.permission;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts PermissionRequestFragment results to a PermissionResultCallback. Grant and denial results are
 * forwarded only when a callback was supplied.
 */
class PermissionRequestHandler implements PermissionCallback {
    final PermissionRequestFragment requester;

    PermissionRequestHandler(PermissionRequestFragment requester) {
        this.requester = requester;
    }

    @Override
    public void requestPermissions(Activity activity, List<String> permissions, PermissionResultCallback callback) {
        // The list is copied into a new ArrayList, so later changes to the caller's list do not
        // alter the request; a null list throws NullPointerException here.
        PermissionRequestFragment.request(activity, new ArrayList<String>(permissions), this, callback);
    }

    @Override
    public void onPermissionRationale(Activity activity, List<String> permissions, boolean all, PermissionResultCallback callback) {
    }

    @Override
    public void onPermissionGranted(Activity activity, List<String> permissions, List<String> granted, boolean all, PermissionResultCallback callback) {
        if(callback != null) {
            callback.onGranted(granted, all);
        }

    }

    @Override
    public void onPermissionDenied(Activity activity, List<String> permissions, List<String> denied, boolean never, PermissionResultCallback callback) {
        if(callback != null) {
            callback.onDenied(denied, never);
        }

    }
}
