/*
 * Runs on an Android Handler's thread and turns location messages into listener calls on
 * DXIntegratedLocationManager. Code 1800 asks the manager to check its state and reports the
 * outcome through LocationStartCallback. Code 222 forwards the carried LocationState as it is.
 * Code 210 snaps the carried position with the manager's route matcher before reporting it.
 */
package com.velsanix.location.api;

import android.os.Handler;
import android.os.Message;

import com.velsanix.foundation.utils.GeoMath;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.location.engine.LocationResultLogger;
import com.velsanix.location.entity.JniWorldPoint;
import com.velsanix.foundation.utils.DebugLog;

import java.lang.ref.WeakReference;

class LocationMessageHandler
  extends Handler
{
  final DXIntegratedLocationManager locationManager;
  /**
   * Held weakly so that a queued message does not keep the manager alive; once it is collected,
   * messages are dropped. locationManager is a second, strong reference, used for the 1800 check.
   */
  private final WeakReference managerRef;
  
  public LocationMessageHandler(DXIntegratedLocationManager paramDXIntegratedLocationManager1, DXIntegratedLocationManager paramDXIntegratedLocationManager2)
  {
    locationManager = paramDXIntegratedLocationManager1;
    managerRef = new WeakReference(paramDXIntegratedLocationManager2);
  }
  
  @Override
  public void handleMessage(Message paramMessage)
  {
    DXIntegratedLocationManager localDXIntegratedLocationManager = (DXIntegratedLocationManager)managerRef.get();
    if (localDXIntegratedLocationManager == null) {
      return;
    }
    try
    {
      switch (paramMessage.what)
      {
      case 1800: 
      {
        locationManager.checkLocationState(new LocationStartCallback(this, localDXIntegratedLocationManager));
        return;
      }
      // 222 hands the listener the LocationState carried by the message.
      case 222: 
      {
        LocationState localLocationResult = (LocationState)paramMessage.obj;
        localDXIntegratedLocationManager.mLocationListener.onLocationChanged(localLocationResult);
        return;
      }
      case 210: 
      {
        LocationState localLocationResult = (LocationState)paramMessage.obj;
        // The incoming position, floor, mode and angle, plus the current time, go to the route
        // matcher, which returns the matched point.
        JniWorldPoint localJniWorldPoint = localDXIntegratedLocationManager.mRouteMatcher.matchLocation(localLocationResult.longitude, localLocationResult.latitude, localLocationResult.floor, localLocationResult.positionMode, localLocationResult.angle, System.currentTimeMillis());
        // The manager's mLocationResult object is overwritten field by field and passed to the
        // listener, rather than a new LocationState.
        LocationState localLocationState = localDXIntegratedLocationManager.mLocationResult;
        double d1 = localJniWorldPoint.x;
        double d2 = localJniWorldPoint.y;
        localLocationState.longitude = GeoMath.truncateDecimals(d1, 1000000);
        localLocationState.latitude = GeoMath.truncateDecimals(d2, 1000000);
        localLocationState.angle = (float)localJniWorldPoint.angle;
        localLocationState.accuracy = localJniWorldPoint.accuracy;
        localLocationState.floor = localLocationResult.floor;
        localLocationState.resultId = localLocationResult.resultId;
        localLocationState.resultName = localLocationResult.resultName;
        // routeX and routeY receive the unmatched input position; rawX and rawY receive the
        // matched one.
        localLocationState.routeX = localLocationResult.longitude;
        localLocationState.routeY = localLocationResult.latitude;
        localLocationState.rawX = d1;
        localLocationState.rawY = d2;
        localLocationState.sourceType = 1;
        localLocationState.locationType = 0;
        localDXIntegratedLocationManager.mLocationListener.onLocationChanged(localLocationState);
        // Each reported result is also logged when the log level is 10 or more.
        if (MapConfigManager.getInstance().getLogLevel() >= 10) {
          LocationResultLogger.getInstance().logResult(localLocationState, 0);
        }
        return;
      }
      default: 
        return;
      }
    }
    catch (Throwable localThrowable)
    {
      // Any Throwable, such as a null obj or listener, is logged here, so a bad message does not
      // escape handleMessage.
      DebugLog.logException(localThrowable);
    }
  }
}
