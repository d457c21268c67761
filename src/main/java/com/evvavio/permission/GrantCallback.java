/*
 * First-stage result callback that holds the original request (fragment, activity, full permission
 * list and request code) plus a narrower list to request next. On denial it reports every original
 * permission as denied. On full grant it schedules RequestRunnable to request the narrower list,
 * and ResultCallback reports that outcome.
 */
package com.evvavio.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class GrantCallback implements PermissionResultCallback {
        final PermissionRequestFragment fragment;
        final Activity activity;
        final ArrayList grantedList;
        final ArrayList permissions;
        final int requestCode;

        GrantCallback(PermissionRequestFragment fragment, Activity activity, ArrayList grantedList, ArrayList permissions, int requestCode) {
            this.fragment = fragment;
            this.activity = activity;
            this.grantedList = grantedList;
            this.permissions = permissions;
            this.requestCode = requestCode;
        }

        @Override
        public void onDenied(List<String> deniedList, boolean bySystem) {

            // Skips reporting once the fragment is no longer added.
            if (!fragment.isAdded()) {
                return;
            }
            int[] grantResults = new int[permissions.size()];
            // deniedList is ignored: every entry of permissions is reported as denied. For
            // example, three permissions give [DENIED, DENIED, DENIED].
            Arrays.fill(grantResults, PackageManager.PERMISSION_DENIED);
            fragment.onRequestPermissionsResult(requestCode, (String[]) permissions.toArray(new String[0]), grantResults);


        }

        @Override
        public void onGranted(List<String> grantedList, boolean allGranted) {
            if (!allGranted || !fragment.isAdded()) {
                return;
            }

            // Waits 150 ms when DeviceUtils.needsRequestDelay() is true and posts at once
            // otherwise.
            long delay = DeviceUtils.needsRequestDelay() ? 150 : 0;
            PermissionHelper.postDelayed(new RequestRunnable(this), delay);
        }
    }
