/*
 * Mutable record of one position fix: coordinates and floor, matched and raw coordinates, heading,
 * type and status fields, and the scan values behind it. It is built empty, filled from a
 * PositionResult, or copied from another LocationState, and LocationMessageHandler hands it to
 * listeners through onLocationChanged.
 */
package com.velsanix.location.api;

import com.velsanix.navigation.location.common.PositionResult;

import java.util.ArrayList;

public class LocationState
{
  public String resultId = "";
  public String resultName = "";
  public String resultTag = "";
  public double longitude;
  public double latitude;
  public double altitude;
  public int positionMode = 0;
  public int floor = 0;
  public double rawX = 0.0D;
  public double rawY = 0.0D;
  public double routeX = 0.0D;
  public double routeY = 0.0D;
  public double accuracy;
  /**
   * 1 means valid; isValid checks for exactly 1, so setValidFlag(2) leaves the state invalid.
   */
  public int validFlag = 0;
  public int locationType;
  public double heading;
  public float angle;
  public int sourceType;
  public int sensorFlag;
  public String label;
  public String statusCode;
  public String summary;
  /**
   * May be shared: the PositionResult constructor and copyFrom take the other object's list
   * instead of copying it.
   */
  public ArrayList<Double> scanValues = new ArrayList<>();
  
  public LocationState()
  {
    // Runs after the field initializers, so the fresh list is cleared and label, statusCode and
    // summary become "" instead of null.
    reset();
  }
  
  public LocationState(PositionResult paramPositionResult)
  {
    // No reset here; positionMode, validFlag, altitude, accuracy and resultTag keep their
    // initializer values.
    resultName = paramPositionResult.resultName;
    resultId = paramPositionResult.resultId;
    latitude = paramPositionResult.latitude;
    longitude = paramPositionResult.longitude;
    // The layer value is narrowed to an int by the cast.
    floor = ((int)paramPositionResult.layer);
    routeX = paramPositionResult.routeX;
    routeY = paramPositionResult.routeY;
    rawX = paramPositionResult.rawX;
    rawY = paramPositionResult.rawY;
    locationType = paramPositionResult.locationType;
    heading = paramPositionResult.heading;
    angle = paramPositionResult.angle;
    sourceType = paramPositionResult.sourceType;
    sensorFlag = paramPositionResult.sensorFlag;
    label = paramPositionResult.label;
    statusCode = paramPositionResult.statusCode;
    // A missing status code becomes "010", so this constructor never leaves statusCode null.
    if (statusCode == null) {
      statusCode = "010";
    }
    scanValues = paramPositionResult.scanValues;
    summary = paramPositionResult.summary;
  }
  
  /**
   * Leaves positionMode, altitude, accuracy and resultTag unchanged; the other fields go back to
   * zero or empty.
   */
  public void reset()
  {
    resultName = "";
    resultId = "";
    longitude = 0.0D;
    latitude = 0.0D;
    floor = 0;
    routeX = 0.0D;
    routeY = 0.0D;
    rawX = 0.0D;
    rawY = 0.0D;
    validFlag = 0;
    locationType = 0;
    heading = 0.0D;
    angle = 0.0F;
    sourceType = 0;
    sensorFlag = 0;
    label = "";
    statusCode = "";
    // Clears the list in place, so another LocationState sharing it through copyFrom or the
    // PositionResult constructor loses its values too.
    scanValues.clear();
    summary = "";
  }
  
  public void setLongitude(double paramDouble)
  {
    longitude = paramDouble;
  }
  
  public void setLocationType(int paramInt)
  {
    locationType = paramInt;
  }
  
  public void copyFrom(LocationState paramLocationState)
  {
    // Copies everything except validFlag, altitude, accuracy and resultTag; scanValues is shared,
    // not duplicated.
    resultName = paramLocationState.resultName;
    resultId = paramLocationState.resultId;
    latitude = paramLocationState.latitude;
    longitude = paramLocationState.longitude;
    floor = paramLocationState.floor;
    routeX = paramLocationState.routeX;
    routeY = paramLocationState.routeY;
    rawX = paramLocationState.rawX;
    rawY = paramLocationState.rawY;
    locationType = paramLocationState.locationType;
    heading = paramLocationState.heading;
    angle = paramLocationState.angle;
    sourceType = paramLocationState.sourceType;
    sensorFlag = paramLocationState.sensorFlag;
    label = paramLocationState.label;
    statusCode = paramLocationState.statusCode;
    scanValues = paramLocationState.scanValues;
    summary = paramLocationState.summary;
    positionMode = paramLocationState.positionMode;
  }
  
  public void setStatusCode(String paramString)
  {
    statusCode = paramString;
  }
  
  public void setValid(boolean paramBoolean)
  {
    if (!paramBoolean) {
      validFlag = 0;
    } else {
      validFlag = 1;
    }
  }
  
  public void setLatitude(double paramDouble)
  {
    latitude = paramDouble;
  }
  
  public void setLabel(String paramString)
  {
    label = paramString;
  }
  
  public void setValidFlag(int paramInt)
  {
    validFlag = paramInt;
  }
  
  public boolean isValid()
  {
    return validFlag == 1;
  }
  
  /** Compares longitude, latitude and floor as formatted text. */
  public boolean isSameLocation(LocationState paramLocationState)
  {
    // "%5f" is width 5 with the default six decimals, so values are compared after rounding to six
    // places: 116.3974281 and 116.3974279 both become "116.397428" and count as the same. Floors
    // must match exactly.
    String str1 = String.format("%5f", new Object[] { Double.valueOf(longitude) });
    String str2 = String.format("%5f", new Object[] { Double.valueOf(latitude) });
    String str3 = String.format("%d", new Object[] { Integer.valueOf(floor) });
    String str4 = String.format("%5f", new Object[] { Double.valueOf(paramLocationState.longitude) });
    String str5 = String.format("%5f", new Object[] { Double.valueOf(paramLocationState.latitude) });
    String str6 = String.format("%d", new Object[] { Integer.valueOf(paramLocationState.floor) });
    if ((str1.equals(str4)) && (str3.equals(str6)) && (str2.equals(str5))) {
      return true;
    }
    return false;
  }
  
  public int getLocationType()
  {
    return locationType;
  }
  
  public void setSensorFlag(int paramInt)
  {
    sensorFlag = paramInt;
  }
  
  public int getValidFlag()
  {
    return validFlag;
  }
  
  public double getLongitude()
  {
    return longitude;
  }
  
  public double getLatitude()
  {
    return latitude;
  }
  
  public int getSensorFlag()
  {
    return sensorFlag;
  }
  
  public String getLabel()
  {
    return label;
  }
  
  public String getStatusCode()
  {
    return statusCode;
  }
  
  public boolean hasValidCoordinates()
  {
    // Only NaN is rejected; (0, 0) and infinite values pass.
    if ((!Double.isNaN(latitude)) && (!Double.isNaN(longitude))) {
      return true;
    }
    return false;
  }
}
