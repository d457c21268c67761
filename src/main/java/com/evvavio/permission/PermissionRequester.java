/*
 * Collects permissions without duplicates and checks them against the grants the app already
 * holds. The user is asked only when some are missing, and then the whole list goes to
 * PermissionRequestFragment with no interceptor.
 */
package com.evvavio.permission;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry of a permission request:
 * PermissionRequester.with(context).permissions(...).request(callback).
 */
public final class PermissionRequester {

    private final Context context;
    private final ArrayList<String> permissions = new ArrayList<>();

    private PermissionRequester(Context context) {
        this.context = context;
    }

    public static PermissionRequester with(Context context) {
        return new PermissionRequester(context);
    }

    public PermissionRequester permissions(String... permissions) {
        for (String permission : permissions) {
            // Duplicates are dropped and first-seen order is kept: permissions(A, B) then
            // permissions(B, C) gives [A, B, C].
            if (!this.permissions.contains(permission)) {
                this.permissions.add(permission);
            }
        }
        return this;
    }

    /**
     * Answers at once with onGranted(all, true) when the app holds every permission already;
     * otherwise asks the user. Needs the context to be an Activity (or to wrap one).
     */
    public void request(PermissionResultCallback callback) {
        Activity activity = findActivity(context);
        // With no Activity or no permissions, the callback is never called.
        if (activity == null || permissions.isEmpty()) {
            return;
        }
        List<String> granted = PermissionChecker.getGrantedPermissions(activity, permissions);
        // granted holds only members of permissions, so equal sizes mean every one is held.
        if (granted.size() == permissions.size()) {
            callback.onGranted(granted, true);
            return;
        }
        // Permissions already held are sent along with the missing ones.
        PermissionRequestFragment.request(activity, permissions, null, callback);
    }

    private static Activity findActivity(Context context) {
        // Unwraps base contexts until an Activity turns up; any context that is not a wrapper ends
        // the search with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
