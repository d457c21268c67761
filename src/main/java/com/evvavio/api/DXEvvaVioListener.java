/*
 * Callbacks the embedding app implements to hear from the map: building and position results,
 * region entry and exit, button clicks, initialization of the map and location managers, page
 * returns and user messages. DXMapApi calls onMessageUpdate with a type of 0 when a POI search
 * fails or returns no response.
 */
package com.evvavio.api;

import android.content.Context;

import com.velsanix.foundation.geo.GeoFence;
import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.location.api.LocationState;
import com.velsanix.map.factory.DXFactoryManager;

import java.util.HashMap;
import java.util.List;

public interface DXEvvaVioListener {

    void onBuildingDecided(List<GeoFence> d);

    void onPositionChanged(LocationState d);

    void onMatchBuilding(boolean isPosInBuilding);

    void onMessageUpdate(int type, String message);

    void onShareBtnClicked(String where,HashMap<String,String> p);

    void onMapControllerInit(DXFactoryManager m);

    void onLocationManagerInit(DXIntegratedLocationManager m);

    void onDidEnterRegion(String regionIdentifier);

    void onDidExitRegion(String regionIdentifier);

    void onChangeBuildingBtnClicked();

    void onMapConfigDataStateChanged(Context c,int req);

    boolean onPageGoBack(int afterAction);

}
