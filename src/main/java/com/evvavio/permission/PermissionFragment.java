/*
 * Headless platform Fragment that sends the user to the screen from
 * PermissionHelper.getPermissionIntent for a list of permissions, then checks which were granted
 * on return. request creates it with the list in its arguments, marks it to request and attaches
 * it. onResume launches the intent once, and onActivityResult hands the fragment to
 * PermissionHelper.postActivityResult as a Runnable. run then reports all-granted or not to the
 * RequestCallback once and removes the fragment.
 */
package com.evvavio.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class PermissionFragment extends Fragment implements Runnable {

    private static final String ARG_PERMISSIONS = "request_permissions";

    private static final int REQUEST_SETTING_CODE = 1025;

    private boolean requestStarted;

    private boolean shouldRequest;

    private RequestCallback callback;


    public static void request(final Activity activity, final ArrayList<String> permissions, RequestCallback callback) {
        PermissionFragment fragment = new PermissionFragment();

        Bundle bundle = new Bundle();
        bundle.putStringArrayList(ARG_PERMISSIONS, permissions);
        fragment.setArguments(bundle);
        // Retained so the same instance, with its callback and flags, survives activity recreation
        // while the other screen is open.
        fragment.setRetainInstance(true);
        fragment.setShouldRequest(true);
        fragment.setCallback(callback);
        fragment.attach(activity);
    }


    public void attach(Activity activity) {
        // commitAllowingStateLoss lets the fragment be added or removed even after the activity
        // has saved its state.
        activity.getFragmentManager().beginTransaction().add(this, toString()).commitAllowingStateLoss();
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    public void setShouldRequest(boolean shouldRequest) {
        this.shouldRequest = shouldRequest;
    }

    public void detach(Activity activity) {
        activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SETTING_CODE:
                Activity activity = getActivity();
                Bundle bundle = getArguments();
                if (activity != null && bundle != null) {
                    ArrayList<String> permissions = bundle.getStringArrayList(ARG_PERMISSIONS);
                    if (permissions != null && !permissions.isEmpty()) {
                        PermissionHelper.postActivityResult(permissions, this);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fragment created without the request flag removes itself on its first resume.
        if (!shouldRequest) {
            detach(getActivity());
            return;
        }

        // onResume also runs when the user returns from the launched screen; this flag keeps the
        // intent from launching again. It is set before the null checks, so a missing bundle or
        // activity is never retried.
        if (requestStarted) {
            return;
        }

        requestStarted = true;
        Bundle bundle = getArguments();
        Activity activity = getActivity();
        if (bundle == null || activity == null) {
            return;
        }

        ArrayList<String> permissions = bundle.getStringArrayList(ARG_PERMISSIONS);
        Intent intent = PermissionHelper.getPermissionIntent(getActivity(), permissions);
        startActivityForResult(intent, REQUEST_SETTING_CODE);
    }

    @Override
    public void run() {
        if (!isAdded()) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        RequestCallback callback = this.callback;
        // Clearing the field first means the outcome is reported only once, even if run is posted
        // again.
        this.callback = null;

        if (callback == null) {
            detach(activity);
            return;
        }

        Bundle bundle = getArguments();
        List<String> permissions = bundle.getStringArrayList(ARG_PERMISSIONS);
        List<String> grantedList = PermissionChecker.getGrantedPermissions(activity, permissions);
        // All-or-nothing: with 3 permissions requested and 2 granted, onDenied is called.
        if (grantedList.size() == permissions.size()) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }

        detach(activity);
    }
}
