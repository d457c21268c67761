package com.evvavio.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Main-thread posting and small list helpers of the permission requests.
 */
final class PermissionHelper {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    static void postDelayed(Runnable runnable, long delayMillis) {
        HANDLER.postDelayed(runnable, delayMillis);
    }

    /**
     * Runs the check of the grant state on the main thread after the settings screen's result has
     * been handled. The list is the permissions that screen was opened for.
     */
    static void postActivityResult(ArrayList<String> permissions, Runnable runnable) {
        HANDLER.post(runnable);
    }

    /** The app's own settings page, where the user grants the permissions by hand. */
    static Intent getPermissionIntent(Activity activity, ArrayList<String> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        return intent;
    }

    static boolean containsPermission(List<String> permissions, String permission) {
        return permissions.contains(permission);
    }
}
