/*
 * Mutable point in degrees; the two-argument constructor takes longitude first, then latitude.
 */
package com.velsanix.location.api;

public class GeoPoint
{
  public double longitude = 0.0D;
  public double latitude = 0.0D;
  
  public GeoPoint() {}
  
  public GeoPoint(double paramDouble1, double paramDouble2)
  {
    longitude = paramDouble1;
    latitude = paramDouble2;
  }
}
