/*
 * Handles the search bar on the POI results screen. Back sends a goBack command, and clear opens
 * the search page with an openSearchPage command. The search button first requests the screen's
 * permissions, and SearchPermissionCallback then shows voice input.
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

class PoisSearchBarListener implements SearchViewListener {
    final AMapShowPoisViewController controller;

    PoisSearchBarListener(AMapShowPoisViewController controller) {
        this.controller = controller;
    }

    @Override // com.evvavio.views.component.SearchViewListener
    public void onBackClick() {
        MapCommand exitCommand = new MapCommand();
        exitCommand.command = "goBack";
        DXMapApi.getInstance().runCommand(exitCommand);
    }

    @Override // com.evvavio.views.component.SearchViewListener
    public void onClearClick() {
        MapCommand openSearchCommand = new MapCommand();
        openSearchCommand.command = "openSearchPage";
        // arealType is "outdoor" only for DXMapTypeOutdoor. Every other map type is sent as
        // "indoor".
        openSearchCommand.put("arealType", this.controller.mapFragment.getMapType() == MapType.DXMapTypeOutdoor ? "outdoor" : "indoor");
        // The keyword field carries a fixed prompt string, not any text typed in the bar.
        openSearchCommand.put("keyword", "请输入要查询目的地");
        openSearchCommand.put("searchCenterType", MapConfig.getInstance().searchCenterType);
        DXMapApi.getInstance().runCommand(openSearchCommand);
    }

    @Override // com.evvavio.views.component.SearchViewListener
    public void onSearchClick() {
        // The map activity is cast to Context for the requester. The callback is given this
        // listener so it can reach the controller.
        PermissionRequester.with((Context) MapViewController.getInstance().activity).permissions(AMapShowPoisViewController.permissions).request(new SearchPermissionCallback(this));
    }
}
