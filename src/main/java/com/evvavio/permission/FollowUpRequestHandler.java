/*
 * Second-stage handler used by RequestRunnable for the follow-up request. Outcomes are forwarded
 * to a PermissionResultCallback and dropped when that callback is null.
 */
package com.evvavio.permission;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes the steps of a request back into PermissionRequestFragment and passes each outcome to the given
 * callback.
 */
class FollowUpRequestHandler implements PermissionCallback {

        final RequestRunnable outer;

        FollowUpRequestHandler(RequestRunnable outer) {
            this.outer = outer;
        }

        @Override
        public void requestPermissions(Activity activity, List<String> allPermissions, PermissionResultCallback callback) {
            // Copies the list so the fragment gets its own ArrayList. Passing this handler brings
            // the fragment's outcomes back to the methods below.
            PermissionRequestFragment.request(activity, new ArrayList<String>(allPermissions), this, callback);
        }

        @Override
        public void onPermissionGranted(Activity activity, List<String> requestList, List<String> grantList, boolean isAll, PermissionResultCallback callback) {
            if (callback == null) {
                return;
            }

            // isAll is passed through unchanged; ResultCallback acts only when it is true.
            callback.onGranted(grantList, isAll);
        }

        @Override
        public void onPermissionRationale(Activity activity, List<String> rationaleList, boolean doNotStartActivity, PermissionResultCallback callback) {

        }

        @Override
        public void onPermissionDenied(Activity activity, List<String> requestList, List<String> deniedList, boolean isAll, PermissionResultCallback callback) {
            if (callback == null) {
                return;
            }
            callback.onDenied(deniedList, isAll);
        }
    }
