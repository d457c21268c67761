/*
 * Reverses the collapse listener on click. It hides the location row and divider, shows the
 * view-members text, calls exit on the scroll layout, and passes 40 dp in pixels to the map
 * fragment's setFloorIndex.
 */
package com.evvavio.views.ui;

import android.view.View;

import com.velsanix.foundation.utils.UiUtils;

/**
 * 展开面板点击监听器
 */
class ExpandPanelClickListener implements android.view.View.OnClickListener {

    final DXSharePositionViewController controller;

    ExpandPanelClickListener(DXSharePositionViewController parent) {
        controller = parent;
    }

    @Override
    public void onClick(View v) {
        controller.locationRow.setVisibility(android.view.View.GONE);
        controller.divider.setVisibility(android.view.View.GONE);
        controller.viewMembersText.setVisibility(android.view.View.VISIBLE);
        controller.scrollLayout.exit();
        controller.mapFragment.setFloorIndex(UiUtils.dpToPx(40));
    }
}
