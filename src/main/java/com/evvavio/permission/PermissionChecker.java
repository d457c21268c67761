package com.evvavio.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the grant state of permissions.
 */
final class PermissionChecker {

    /** The ones of permissions the app holds now, in the same order. */
    static List<String> getGrantedPermissions(Activity activity, List<String> permissions) {
        List<String> granted = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            }
        }
        return granted;
    }
}
