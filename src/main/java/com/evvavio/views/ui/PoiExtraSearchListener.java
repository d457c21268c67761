package com.evvavio.views.ui;

import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapType;
import com.evvavio.api.DXMapApi;
import com.evvavio.views.component.SearchViewListener;

/**
 * Search bar of the POI panel: back goes back, the text field opens the search page for the
 * current map type, and the voice button starts voice input.
 */
class PoiExtraSearchListener implements SearchViewListener {
    final AMapPoiExtraViewController controller;

    PoiExtraSearchListener(AMapPoiExtraViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onBackClick() {
        MapCommand command = new MapCommand();
        command.command = "goBack";
        DXMapApi.getInstance().runCommand(command);
    }

    @Override
    public void onClearClick() {
        MapCommand command = new MapCommand();
        command.command = "openSearchPage";
        command.put("arealType", controller.mapFragment.getMapType() == MapType.DXMapTypeOutdoor ? "outdoor" : "indoor");
        command.put("keyword", "请输入要查询目的地");
        command.put("searchCenterType", MapConfig.getInstance().searchCenterType);
        DXMapApi.getInstance().runCommand(command);
    }

    @Override
    public void onSearchClick() {
        if (controller.voiceView != null) {
            controller.voiceView.show();
        }
    }
}
