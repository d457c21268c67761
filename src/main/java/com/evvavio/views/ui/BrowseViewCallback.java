/*
 * Handles the three buttons of the browse search bar by sending commands through DXMapApi. Back
 * sends goBack. Clear opens the search page. Search first asks for
 * AMapBrowseViewController.audioPermissions and passes the result to a LocationPermissionCallback
 * that wraps this object.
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

class BrowseViewCallback implements SearchViewListener {
    final AMapBrowseViewController browseController;

    BrowseViewCallback(AMapBrowseViewController controller) {
        browseController = controller;
    }

    @Override
    public void onBackClick() {
        MapCommand cmd = new MapCommand();
        cmd.command = "goBack";
        DXMapApi.getInstance().runCommand(cmd);
    }

    @Override
    public void onClearClick() {
        MapCommand cmd = new MapCommand();
        // The current buildingId is saved as defaultBuildingId before the search command runs.
        MapConfig.getInstance().defaultBuildingId = MapConfig.getInstance().buildingId;
        cmd.command = "openSearchPage";
        // arealType is outdoor only for DXMapTypeOutdoor; every other map type is sent as indoor.
        cmd.put("arealType", browseController.mapFragment.getMapType() == MapType.DXMapTypeOutdoor ? "outdoor" : "indoor");
        cmd.put("keyword", "请输入要查询目的地");
        cmd.put("searchCenterType", MapConfig.getInstance().searchCenterType);
        DXMapApi.getInstance().runCommand(cmd);
    }

    @Override
    public void onSearchClick() {
        PermissionRequester.with((Context) MapViewController.getInstance().activity)
                .permissions(AMapBrowseViewController.audioPermissions)
                .request(new LocationPermissionCallback(this));
    }
}
