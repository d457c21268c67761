/*
 * Callbacks the map module fires for lifecycle steps, building, floor and location changes, POI
 * and route selection, map events, URL loads, errors and warnings, and each stage of a map command
 * from queued through ack to result.
 */
package com.velsanix.map.fragment;

import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.UserTrackingMode;

//地图模块回调说明
public interface MapViewCallback {
    void onBuildingChanged(String bdid);

    void onCommand(MapCommand cmd);

    void onCommandAck(MapCommand cmd);

    void onCommandQueued(MapCommand cmd);

    void onCommandResult(MapCommand cmd);

    void onDestroy();

    void onError(int errorCode, String msg);

    void onFloorChanged(String fid);

    void onLocationChanged(GeoPoint3 point);

    void onMapEvent(UserTrackingMode mode);

    void onPoiSelected(String poi);

    void onResume();

    void onRouteSelected(String json);

    void onStart();

    void onStop();

    void onUrlLoaded(String url);

    void onWarning(int i, String str);
}
