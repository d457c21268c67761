package com.evvavio.permission;

import android.app.Activity;

import java.util.List;

/**
 * Stands between a request and its PermissionResultCallback: starts the request and passes its outcome
 * on.
 */
interface PermissionCallback {
    void requestPermissions(Activity activity, List<String> permissions, PermissionResultCallback callback);

    void onPermissionGranted(Activity activity, List<String> permissions, List<String> granted, boolean all, PermissionResultCallback callback);

    void onPermissionDenied(Activity activity, List<String> permissions, List<String> denied, boolean never, PermissionResultCallback callback);

    void onPermissionRationale(Activity activity, List<String> permissions, boolean all, PermissionResultCallback callback);
}
