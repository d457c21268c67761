package com.evvavio.views.ui;

import android.view.View;

/**
 * 显示POI详情面板点击监听器
 */
class PoiDetailPanelShowClickListener implements View.OnClickListener {

    final AMapPoiDetailViewController controller;

    PoiDetailPanelShowClickListener(AMapPoiDetailViewController parent) {
        controller = parent;
    }

    /**
     * Replaces the empty hint with the icon and the result list.
     */
    @Override
    public void onClick(View v) {
        controller.emptyHint.setVisibility(View.GONE);
        controller.iconView.setVisibility(View.VISIBLE);
        controller.listLayout.setVisibility(View.VISIBLE);
    }
}
