/*
 * Told about each change of the active indoor building; it gets null when the building disappears.
 */
package com.evvavio.views.navigation;

import com.amap.api.maps.model.IndoorBuildingInfo;

public interface IndoorBuildingCallback {
    void onIndoorBuildingChanged(IndoorBuildingInfo indoorBuildingInfo);
}
