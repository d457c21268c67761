/*
 * On click, unless it is a fast repeat, runs the controller's pendingCommand through DXMapApi;
 * whatever command the controller stored last is the one sent.
 */
package com.evvavio.views.ui;

import android.view.View;

import com.evvavio.api.DXMapApi;
import com.evvavio.utlis.ViewUtils;

/**
 * POI详情命令点击监听器
 */
class PoiDetailCommandClickListener implements View.OnClickListener {

    final AMapPoiDetailViewController controller;

    PoiDetailCommandClickListener(AMapPoiDetailViewController parent) {
        controller = parent;
    }

    @Override
    public void onClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        DXMapApi.getInstance().runCommand(controller.pendingCommand);
    }
}
