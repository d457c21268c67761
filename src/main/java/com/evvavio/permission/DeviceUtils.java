package com.evvavio.permission;

import android.os.Build;

/**
 * Device differences that the permission requests must allow for.
 */
final class DeviceUtils {

    /**
     * From Android 11 on, a follow-up request (background location) waits a moment so the first
     * permission dialog has closed before the next one is asked for.
     */
    static boolean needsRequestDelay() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
