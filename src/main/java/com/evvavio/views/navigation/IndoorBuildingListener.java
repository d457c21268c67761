/*
 * Reacts when the map activates an indoor building. A non-null building is applied later on the
 * controller's handler through IndoorBuildingUpdateTask. Null hides the floor switch view at once.
 * In both cases the optional callback hears about the change.
 */
package com.evvavio.views.navigation;

import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.IndoorBuildingInfo;

class IndoorBuildingListener implements AMap.OnIndoorBuildingActiveListener {
    final AMapBaseViewController controller;

    IndoorBuildingListener(AMapBaseViewController controller) {
        this.controller = controller;
    }

    @Override // com.amap.api.maps.AMap.OnIndoorBuildingActiveListener
    public void OnIndoorBuilding(IndoorBuildingInfo buildingInfo) {
        Log.i("amap", "indoor OnIndoorBuilding " + buildingInfo);
        if (buildingInfo != null) {
            controller.handler.post(new IndoorBuildingUpdateTask(this, buildingInfo));
        } else {
            Log.i("amap", "indoor OnIndoorBuilding  indoor disappear");
            controller.floorSwitchView.setShown(false);
        }
        // The callback runs right away, so it may run before the posted update has stored the new
        // buildingInfo.
        if (controller.callback != null) {
            controller.callback.onIndoorBuildingChanged(buildingInfo);
        }
    }
}
