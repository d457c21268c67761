/*
 * Reopens the metro line panel on click by hiding the search result button and showing the header,
 * line view and divider again, which undoes the hide listener.
 */
package com.evvavio.views.ui;

import android.view.View;

/**
 * 显示地铁线路面板点击监听器
 */
class MetroLinePanelShowClickListener implements View.OnClickListener {

    final AMapMetroLineController controller;

    MetroLinePanelShowClickListener(AMapMetroLineController parent) {
        controller = parent;
    }

    @Override
    public void onClick(View v) {
        controller.searchResultButton.setVisibility(View.GONE);
        controller.headerLayout.setVisibility(View.VISIBLE);
        controller.metroLine.setVisibility(View.VISIBLE);
        controller.dividerView.setVisibility(View.VISIBLE);
    }
}
