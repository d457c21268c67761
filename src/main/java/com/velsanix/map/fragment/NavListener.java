package com.velsanix.map.fragment;

import androidx.fragment.app.Fragment;

/**
 * Life cycle of the page container (DXNavigationViewControler) as its owner hears it.
 */
public interface NavListener {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    /** The container itself is destroyed. */
    void onDestroy();

    /** The container's views are gone; the pages can be let go. */
    void onRelease();

    /** A page has become the presented one. */
    void onFragmentAttached(Fragment fragment);
}
