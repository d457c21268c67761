/*
 * Collapses the metro line panel on click by hiding its header, divider and line view and showing
 * the search result button in their place; the show listener does the reverse.
 */
package com.evvavio.views.ui;

import android.view.View;

/**
 * 隐藏地铁线路面板点击监听器
 */
class MetroLinePanelHideClickListener implements View.OnClickListener {

    final AMapMetroLineController controller;

    MetroLinePanelHideClickListener(AMapMetroLineController parent) {
        controller = parent;
    }

    @Override
    public void onClick(View v) {
        controller.headerLayout.setVisibility(View.GONE);
        controller.dividerView.setVisibility(View.GONE);
        controller.metroLine.setVisibility(View.GONE);
        controller.searchResultButton.setVisibility(View.VISIBLE);
    }
}
