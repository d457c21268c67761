/*
 * Map event contract: DualMapEventListener implements it for a DXDualMapViewFragment, and
 * MarkerInfoWindowClickListener calls onMarkerTapped for tapped DXMarker or DXIndoorScene objects.
 */
package com.evvavio.views;

import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.map.interfaces.UserTrackingMode;
import com.velsanix.scene.SceneObject;

public interface DXMapEventListener {

    /** 地图初始化完成 */
    void onMapInitFinished();

    void onFloorSelected(GeoPoint3 floorLevel);

    void onUserTrackingChanged(UserTrackingMode trackingMode);

    /** 点击标注物 */
    void onMarkerTapped(SceneObject object);

    void onMapCleared();
}
