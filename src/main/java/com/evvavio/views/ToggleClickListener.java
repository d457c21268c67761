package com.evvavio.views;

import android.view.View;

import com.evvavio.utlis.ViewUtils;

/**
 * Calls the fragment's onMapLoaded on a click unless ViewUtils.isFastClick flags it;
 * DualMapEventListener reaches the same method on tracking changes.
 */
class ToggleClickListener implements View.OnClickListener {
    final DXDualMapViewFragment fragment;

    ToggleClickListener(DXDualMapViewFragment parent) {
        this.fragment = parent;
    }

    @Override
    public void onClick(View view) {
        if (!ViewUtils.isFastClick()) {
            this.fragment.onMapLoaded();
        }
    }
}
