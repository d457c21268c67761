/*
 * Takes the state code from DXIntegratedLocationManager.checkLocationState and forwards it to the
 * manager's listener.
 */
package com.velsanix.location.api;

class LocationStartCallback
  implements LocationStateCallback
{
  final LocationMessageHandler handler;
  final DXIntegratedLocationManager locationManager;
  
  LocationStartCallback(LocationMessageHandler paramLocationMessageHandler, DXIntegratedLocationManager paramDXIntegratedLocationManager)
  {
    handler = paramLocationMessageHandler;
    locationManager = paramDXIntegratedLocationManager;
  }
  
  @Override
  public void onLocationState(int paramInt)
  {
    // With no listener, the code is dropped.
    if (locationManager.mLocationListener != null) {
      switch (paramInt)
      {
      case 3: 
      case 4: 
      case 5: 
      case 6: 
      case 7: 
      case 8: 
      default: 
        return;
      // Code 0 reports success; 1, 2 and 9 are passed on as the failure code, so 2 calls
      // onStartLocationFailed(2); all other codes are ignored.
      case 0: 
        locationManager.mLocationListener.onStartLocationSuccessful();
        return;
      case 1: 
        locationManager.mLocationListener.onStartLocationFailed(1);
        return;
      case 2: 
        locationManager.mLocationListener.onStartLocationFailed(2);
        return;
      case 9: 
        locationManager.mLocationListener.onStartLocationFailed(9);
        return;
      }
    }
  }
}
