package com.evvavio.permission;

import android.app.Activity;

import java.util.List;

/**
 * Stands between a request and its PermissionCallback2: starts the request and passes its outcome
 * on.
 */
interface PermissionCallback {
    void requestPermissions(Activity activity, List<String> permissions, PermissionCallback2 callback);

    void onPermissionGranted(Activity activity, List<String> permissions, List<String> granted, boolean all, PermissionCallback2 callback);

    void onPermissionDenied(Activity activity, List<String> permissions, List<String> denied, boolean never, PermissionCallback2 callback);

    void onPermissionRationale(Activity activity, List<String> permissions, boolean all, PermissionCallback2 callback);
}
