/*
 * Runnable that shows the floor switch view and records the given building as the controller's
 * buildingInfo. The floor list is refilled and scrolled to the active floor only when the building
 * changes.
 */
package com.evvavio.views.navigation;

import com.amap.api.maps.model.IndoorBuildingInfo;

class IndoorBuildingUpdateTask implements Runnable {
    final IndoorBuildingListener owner;
    final IndoorBuildingInfo info;

    IndoorBuildingUpdateTask(IndoorBuildingListener owner, IndoorBuildingInfo info) {
        this.owner = owner;
        this.info = info;
    }

    @Override // java.lang.Runnable
    public void run() {
        owner.controller.floorSwitchView.setShown(true);
        // Refill the floor list only when a different building became active
        if (owner.controller.buildingInfo == null || !owner.controller.buildingInfo.poiid.equals(info.poiid)) {
            owner.controller.floorSwitchView.setItemArray(info.floor_names);
            owner.controller.floorSwitchView.scrollToItem(info.activeFloorName);
        }
        // The building is stored last so that the poiid comparison above sees the previous
        // building.
        owner.controller.buildingInfo = info;
    }
}
