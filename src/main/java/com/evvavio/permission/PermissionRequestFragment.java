package com.evvavio.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Headless fragment that asks for runtime permissions and passes the answer through a
 * PermissionCallback to a PermissionResultCallback. Background location is asked for in a second
 * request once the other permissions are granted (GrantCallback), as Android 10 and later require.
 */
public final class PermissionRequestFragment extends Fragment {

    private static final String ARG_PERMISSIONS = "request_permissions";
    private static final String ARG_REQUEST_CODE = "request_code";

    /** Each request gets its own code, so requests running at the same time keep apart. */
    private static int nextRequestCode = 1;

    private PermissionCallback interceptor;
    private PermissionResultCallback callback;
    private boolean requested;

    /**
     * Adds a fragment to activity that asks for permissions when it resumes. A null interceptor
     * means a PermissionRequestHandler, which passes the answer to callback as it is.
     */
    public static void request(Activity activity, List<String> permissions, PermissionCallback interceptor, PermissionResultCallback callback) {
        PermissionRequestFragment fragment = new PermissionRequestFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(ARG_PERMISSIONS, new ArrayList<>(permissions));
        bundle.putInt(ARG_REQUEST_CODE, nextRequestCode());
        fragment.setArguments(bundle);
        // Retained, so the answer still finds its callbacks after a configuration change.
        fragment.setRetainInstance(true);
        fragment.interceptor = interceptor != null ? interceptor : new PermissionRequestHandler(fragment);
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, fragment.toString()).commitAllowingStateLoss();
    }

    private static synchronized int nextRequestCode() {
        int code = nextRequestCode;
        nextRequestCode = nextRequestCode % 255 + 1;
        return code;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (requested) {
            return;
        }
        requested = true;
        Activity activity = getActivity();
        Bundle bundle = getArguments();
        ArrayList<String> permissions = bundle.getStringArrayList(ARG_PERMISSIONS);
        int requestCode = bundle.getInt(ARG_REQUEST_CODE);
        String background = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && permissions.contains(background) && permissions.size() > 1) {
            ArrayList<String> first = new ArrayList<>(permissions);
            first.remove(background);
            ArrayList<String> second = new ArrayList<>();
            second.add(background);
            request(activity, first, new PermissionRequestHandler(this),
                    new GrantCallback(this, activity, second, permissions, requestCode));
            return;
        }
        requestPermissions(permissions.toArray(new String[0]), requestCode);
    }

    /**
     * Splits the answer into granted and denied permissions for the interceptor: all granted gives
     * onPermissionGranted(all true); otherwise onPermissionDenied, and onPermissionGranted(all
     * false) for a partial grant. The fragment then removes itself.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Bundle bundle = getArguments();
        Activity activity = getActivity();
        if (bundle == null || activity == null || requestCode != bundle.getInt(ARG_REQUEST_CODE)) {
            return;
        }
        PermissionCallback interceptor = this.interceptor;
        PermissionResultCallback callback = this.callback;
        this.interceptor = null;
        this.callback = null;
        activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (interceptor == null) {
            return;
        }

        List<String> all = new ArrayList<>();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // An interrupted request comes back with empty arrays; count every requested permission as denied.
        List<String> requestedPermissions = bundle.getStringArrayList(ARG_PERMISSIONS);
        boolean interrupted = permissions.length == 0 && requestedPermissions != null && !requestedPermissions.isEmpty();
        if (interrupted) {
            all.addAll(requestedPermissions);
            denied.addAll(requestedPermissions);
        }
        for (int i = 0; i < permissions.length; i++) {
            all.add(permissions[i]);
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            interceptor.onPermissionGranted(activity, all, granted, true, callback);
            return;
        }
        // No rationale for a denied permission means the user chose "don't ask again".
        boolean never = false;
        for (String permission : denied) {
            if (!interrupted && !activity.shouldShowRequestPermissionRationale(permission)) {
                never = true;
            }
        }
        interceptor.onPermissionDenied(activity, all, denied, never, callback);
        if (!granted.isEmpty()) {
            interceptor.onPermissionGranted(activity, all, granted, false, callback);
        }
    }
}
