/*
 * Forwards a click to cameraListener.onExitBuildingButtonClick, dropping it when
 * ViewUtils.isFastClick() returns true or no listener is set.
 */
package com.evvavio.views;

import android.view.View;

import com.evvavio.utlis.ViewUtils;

class ExitBuildingClickListener implements View.OnClickListener {
    final DXDualMapViewFragment fragment;

    ExitBuildingClickListener(DXDualMapViewFragment parent) {
        this.fragment = parent;
    }

    @Override
    public void onClick(View view) {
        if (!ViewUtils.isFastClick()) {
            if (this.fragment.cameraListener != null) {
                this.fragment.cameraListener.onExitBuildingButtonClick();
            }

        }
    }
}
