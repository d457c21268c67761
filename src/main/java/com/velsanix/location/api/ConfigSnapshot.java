/*
 * Holds a second copy of LocationConfig's parsed fields, so one configuration can be set aside
 * while another is loaded. LocationConfig.saveToSnapshot fills it and restoreFromSnapshot copies
 * it back. The synced flag marks a held copy and blocks another save until restore clears it.
 */
package com.velsanix.location.api;

import java.util.HashMap;

class ConfigSnapshot
{
  String auxText1;
  String auxText2;
  boolean synced;
  final LocationConfig owner;
  
  ConfigSnapshot(LocationConfig paramLocationConfig)
  {
    owner = paramLocationConfig;
    buildingName = "";
    buildingId = "";
    cityName = "";
    cityCode = "";
    provider = "dx";
    version = "1";
    center = new GeoPoint();
    startPosition = new GeoPoint();
    startFloor = "";
    geofenceGroups = new HashMap<>();
    geofenceById = new HashMap<>();
    floorIndexMap = new HashMap<>();
    productId = "";
    outdoorEnabled = false;
    outputBleInfo = false;
    // The owner's default fields are declared above its snapshot field, so they are already set
    // here: mapStrategy 0, modeA 4, modeB 30, range 2000.0.
    mapStrategy = paramLocationConfig.defaultMapStrategy;
    locatingBounds = new BoundingBox();
    modeA = paramLocationConfig.defaultModeA;
    modeOrder = new int[] { 4, 5, 0, 1, 2 };
    auxText1 = "";
    auxText2 = "";
    modeB = paramLocationConfig.defaultModeB;
    range = paramLocationConfig.defaultRange;
    showAmapIndoor = false;
    // This slot carries the owner's indoorLocationMethod, whose reset value is also "ble_tri".
    bleScanMode = "ble_tri";
    cryptData = true;
    synced = false;
    hasIndoorLocation = false;
  }
  
  String buildingName;
  String buildingId;
  String cityName;
  String cityCode;
  String provider;
  String version;
  GeoPoint center;
  GeoPoint startPosition;
  String startFloor;
  HashMap<String, Geofence> geofenceGroups;
  HashMap<String, Geofence> geofenceById;
  HashMap<Integer, Integer> floorIndexMap;
  String productId;
  boolean outdoorEnabled;
  boolean outputBleInfo;
  int mapStrategy;
  BoundingBox locatingBounds;
  int modeA;
  int[] modeOrder;
  int modeB;
  double range;
  boolean showAmapIndoor;
  String bleScanMode;
  boolean cryptData;
  boolean hasIndoorLocation;
}
