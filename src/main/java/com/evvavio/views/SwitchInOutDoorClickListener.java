/*
 * Reports a click to cameraListener.onSwitchInOutDoorButtonClick with the fragment's current
 * mapType, letting the listener pick the direction; clicks that ViewUtils.isFastClick flags are
 * dropped.
 */
package com.evvavio.views;

import android.view.View;

import com.evvavio.utlis.ViewUtils;

class SwitchInOutDoorClickListener implements View.OnClickListener {
    final DXDualMapViewFragment fragment;

    SwitchInOutDoorClickListener(DXDualMapViewFragment parent) {
        this.fragment = parent;
    }

    @Override
    public void onClick(View view) {
        if (!ViewUtils.isFastClick()) {
            if (this.fragment.cameraListener != null) {
                this.fragment.cameraListener.onSwitchInOutDoorButtonClick(this.fragment.mapType);
            }

        }
    }
}
