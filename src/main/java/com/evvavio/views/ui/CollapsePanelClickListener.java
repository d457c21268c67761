/*
 * Puts the share-position panel into its opened state on click. It hides the view-members text,
 * shows the location row and divider, opens the scroll layout, and passes 280 dp in pixels to the
 * map fragment's setFloorIndex.
 */
package com.evvavio.views.ui;

import android.view.View;

import com.velsanix.foundation.utils.UiUtils;

/**
 * 折叠面板点击监听器
 */
class CollapsePanelClickListener implements android.view.View.OnClickListener {

    final DXSharePositionViewController controller;

    CollapsePanelClickListener(DXSharePositionViewController parent) {
        controller = parent;
    }

    @Override
    public void onClick(View v) {
        controller.viewMembersText.setVisibility(android.view.View.GONE);
        controller.locationRow.setVisibility(android.view.View.VISIBLE);
        controller.divider.setVisibility(android.view.View.VISIBLE);
        controller.scrollLayout.open();
        controller.mapFragment.setFloorIndex(UiUtils.dpToPx(280));
    }
}
