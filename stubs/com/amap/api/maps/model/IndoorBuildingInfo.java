/*
 * Stand-in for the AMap map SDK's IndoorBuildingInfo. The AMap jars need Android-only native
 * renderer libraries that do not load on the JVM, so the map classes com.evvavio uses are plain
 * stand-ins. The active indoor building and its floors; the stand-in map has no indoor data, so it
 * never reports one, but callers can hand one back through AMap.setIndoorBuildingInfo.
 */
package com.amap.api.maps.model;

public class IndoorBuildingInfo {
    public String poiid;
    public String activeFloorName;
    public int activeFloorIndex;
    public String[] floor_names;
    public int[] floor_indexs;
}
