/*
 * Hides the search-result hint, then has the map API run a plain "goBack" command with no
 * parameters, which returns the map to the search results.
 */
package com.evvavio.views.ui;

import android.view.View;

import com.velsanix.map.interfaces.MapCommand;
import com.evvavio.api.DXMapApi;

/**
 * "点击查看搜索结果": hides the hint and goes back to the search results.
 */
class PoiExtraHintClickListener implements View.OnClickListener {
    final AMapPoiExtraViewController controller;

    PoiExtraHintClickListener(AMapPoiExtraViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // The hint is hidden before the command runs.
        controller.searchResultHint.setVisibility(View.GONE);
        MapCommand command = new MapCommand();
        command.command = "goBack";
        DXMapApi.getInstance().runCommand(command);
    }
}
