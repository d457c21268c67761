/*
 * Applies the floor picked in the floor switch view to the active indoor building and passes the
 * updated info back to the map; nothing happens until a building is known.
 */
package com.evvavio.views.navigation;

import com.evvavio.views.component.IndexListener;

class FloorSwitchListener implements IndexListener {
    final AMapBaseViewController controller;

    FloorSwitchListener(AMapBaseViewController controller) {
        this.controller = controller;
    }

    @Override // com.evvavio.views.component.IndexListener
    public void onIndexChanged(int newIndex) {
        if (controller.buildingInfo != null) {
            // newIndex must lie inside the parallel floor_indexs and floor_names arrays; index 2
            // picks the third entry of each.
            controller.buildingInfo.activeFloorIndex = controller.buildingInfo.floor_indexs[newIndex];
            controller.buildingInfo.activeFloorName = controller.buildingInfo.floor_names[newIndex];
            controller.aMap.setIndoorBuildingInfo(controller.buildingInfo);
        }
    }
}
