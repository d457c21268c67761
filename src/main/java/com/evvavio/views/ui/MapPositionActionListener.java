/*
 * Reacts to actions on a member entry in the share-position list. Opening an entry centres the map
 * on that member with the value 14.0 and tracking mode none, then asks the member list to redraw.
 * Closing an entry, unless it is a fast repeat, sends a takeToThere command routed from the user's
 * own position to the member, then centres the map there as well. Exiting only runs the fast-click
 * check.
 */
package com.evvavio.views.ui;

import com.evvavio.api.DXMapApi;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.UserTrackingMode;
import com.evvavio.model.PoiListItem;
import com.evvavio.utlis.ViewUtils;
import com.evvavio.views.component.RouteStateListener;

/**
 * 地图定位监听器
 */
class MapPositionActionListener implements RouteStateListener {

    final DXSharePositionViewController controller;

    MapPositionActionListener(DXSharePositionViewController parent) {
        controller = parent;
    }

    @Override
    public void onOpened(PoiListItem poiItem) {
        controller.mapFragment.setLocationWithMode(poiItem.location.lng, poiItem.location.lat, poiItem.buildingId, poiItem.floorId, 14.0, UserTrackingMode.DXUserTrackingModeNone);
        // postInvalidate queues the redraw on the UI thread, so it works whichever thread calls
        // onOpened.
        controller.memberListView.postInvalidate();
    }

    @Override
    public void onClosed(PoiListItem poiItem) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        MapCommand command = new MapCommand();
        command.command = "takeToThere";
        command.put("startPosMode", "myPosition");
        // endPosMode is sent empty, while the target fields carry the member's building, floor,
        // coordinates, name, address and type.
        command.put("endPosMode", "");
        command.put("targetBDID", poiItem.buildingId);
        command.put("targetFloorId", poiItem.floorId);
        command.put("targetLon", poiItem.location.lng);
        command.put("targetLat", poiItem.location.lat);
        command.put("targetName", poiItem.name);
        command.put("targetAddress", poiItem.address);
        command.put("targetPoiType", poiItem.type);
        DXMapApi.getInstance().runCommand(command);
        controller.mapFragment.setLocationWithMode(poiItem.location.lng, poiItem.location.lat, poiItem.buildingId, poiItem.floorId, 14.0, UserTrackingMode.DXUserTrackingModeNone);
    }

    @Override
    public void onExited(PoiListItem poiItem) {
        if (ViewUtils.isFastClick()) {
            return;
        }

    }
}
