/*
 * Turns a selected shortcut into a map command. The item's command name, areal type, name,
 * keyword, saveStack, POI ids and data type are copied into a MapCommand, which is run through
 * DXMapApi.
 */
package com.evvavio.views.ui;

import com.velsanix.foundation.utils.ShortcutItem;
import com.velsanix.map.interfaces.MapCommand;
import com.evvavio.api.DXMapApi;
import com.evvavio.utlis.ViewUtils;
import com.evvavio.views.component.PoiShortcutCallback;

/**
 * 搜索结果选择监听器
 */
class SearchResultSelectListener implements PoiShortcutCallback {

    final AMapBrowseViewController controller;

    SearchResultSelectListener(AMapBrowseViewController parent) {
        controller = parent;
    }

    @Override
    public void onShortcutSelected(ShortcutItem item) {
        // Fast repeat selections are dropped, so quick successive taps do not run the same
        // shortcut command twice.
        if (ViewUtils.isFastClick()) {
            return;
        }
        MapCommand command = new MapCommand();
        command.command = item.command;
        command.put("arealType", item.arealType);
        command.put("name", item.name);
        command.put("keyword", item.keyword);
        command.put("saveStack", item.saveStack);
        command.put("poiIds", item.poiIds);
        command.put("dataType", item.dataType);
        DXMapApi.getInstance().runCommand(command);
    }
}
