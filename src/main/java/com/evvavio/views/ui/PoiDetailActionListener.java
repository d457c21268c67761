/*
 * Handles search bar callbacks for the POI detail screen. Back runs a goBack map command, clear
 * opens the search page, and search requests the detail controller's permissions before the voice
 * view can be shown.
 */
package com.evvavio.views.ui;

import android.content.Context;

import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapType;
import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.api.DXMapApi;
import com.evvavio.permission.PermissionRequester;
import com.evvavio.views.component.SearchViewListener;

/**
 * POI详情操作监听器
 */
class PoiDetailActionListener implements SearchViewListener {

    final AMapPoiDetailViewController controller;

    PoiDetailActionListener(AMapPoiDetailViewController parent) {
        controller = parent;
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
        // arealType is "outdoor" only for DXMapTypeOutdoor; every other map type sends "indoor".
        // The keyword is a fixed placeholder prompt.
        command.put("arealType", controller.mapFragment.getMapType() == MapType.DXMapTypeOutdoor ? "outdoor" : "indoor");
        command.put("keyword", "请输入要查询目的地");
        command.put("searchCenterType", MapConfig.getInstance().searchCenterType);
        DXMapApi.getInstance().runCommand(command);
    }

    @Override
    public void onSearchClick() {
        // The request is made against the shared MapViewController activity cast to Context. The
        // result goes to PoiPermissionCallback, which shows the voice view only when immediate is
        // true.
        PermissionRequester.with((Context) MapViewController.getInstance().activity)
                .permissions(AMapPoiDetailViewController.permissions)
                .request(new PoiPermissionCallback(this));
    }
}
