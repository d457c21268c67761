package com.evvavio.permission;

import java.util.List;

/**
 * Outcome of a permission request. onGranted gets the granted permissions and whether they are
 * all that was asked for; onDenied gets the denied ones and whether any of them was denied for
 * good ("don't ask again").
 */
public interface PermissionResultCallback {
    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);
}
