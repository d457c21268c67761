/*
 * Callback receiving a POI result as a single string.
 */
package com.velsanix.map.fragment;

public interface PoiListener {
    void onPoiResult(String poiInfo);
}
