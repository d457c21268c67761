/*
 * Events a location listener receives: start success or failure with a code, position and
 * location-type changes, entering and leaving a named region, and updates of beacon or simulated
 * sensor data.
 */
package com.velsanix.location.api;

import com.velsanix.navigation.location.common.SensorScanData;

public abstract interface LocationCallback
{
  public abstract void onBeaconDataUpdated(BeaconScanData paramBeaconScanData);
  
  public abstract boolean onCreate();
  
  public abstract void onDidEnterRegion(String paramString);
  
  public abstract void onDidExitRegion(String paramString);
  
  public abstract void onLocationChanged(LocationState paramLocationState);
  
  public abstract void onLocationTypeChanged(int paramInt1, int paramInt2);
  
  public abstract void onSimulateDataUpdated(SensorScanData paramSensorScanData);
  
  public abstract void onStartLocationFailed(int paramInt);
  
  public abstract void onStartLocationSuccessful();
}
