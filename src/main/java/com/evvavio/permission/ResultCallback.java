/*
 * Reports the follow-up request's outcome back to the original fragment through outer.outer, the
 * GrantCallback, using that callback's full permission list and request code.
 */
package com.evvavio.permission;

import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

class ResultCallback implements PermissionResultCallback {

        final RequestRunnable outer;

        ResultCallback(RequestRunnable outer) {
            this.outer = outer;
        }

        @Override
        public void onDenied(List<String> deniedList, boolean bySystem) {

            // Nothing is reported once that fragment is no longer added.
            if (!outer.outer.fragment.isAdded()) {
                return;
            }
            int[] grantResults = new int[outer.outer.permissions.size()];
            for (int i = 0; i < outer.outer.permissions.size(); i++) {
                // A permission is marked denied when it appears in the follow-up list and granted
                // otherwise. For example, permissions [A, B] with grantedList [B] give [GRANTED,
                // DENIED].
                grantResults[i] = PermissionHelper.containsPermission(outer.outer.grantedList, (String) outer.outer.permissions.get(i)) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
            }
            outer.outer.fragment.onRequestPermissionsResult(outer.outer.requestCode, (String[]) outer.outer.permissions.toArray(new String[0]), grantResults);
        }

        @Override
        public void onGranted(List<String> grantedList, boolean allGranted) {

            if (!allGranted || !outer.outer.fragment.isAdded()) {
                return;
            }

            int[] grantResults = new int[outer.outer.permissions.size()];
            // Reports all original permissions as granted, which happens only when allGranted is
            // true.
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            outer.outer.fragment.onRequestPermissionsResult(outer.outer.requestCode, (String[]) outer.outer.permissions.toArray(new String[0]), grantResults);
        }
    }
