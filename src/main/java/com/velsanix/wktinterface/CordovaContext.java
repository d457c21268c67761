package com.velsanix.wktinterface;

import android.content.ContextWrapper;

import androidx.fragment.app.FragmentActivity;

/**
 * Context of the views that host a page's web view: the hosting activity.
 */
public class CordovaContext extends ContextWrapper {
    private final FragmentActivity activity;

    public CordovaContext(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public FragmentActivity getActivity() {
        return activity;
    }
}
