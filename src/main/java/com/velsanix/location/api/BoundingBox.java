/*
 * Tracks the smallest longitude/latitude box around a set of points or boxes, widening its min and
 * max corners in place as each is added.
 */
package com.velsanix.location.api;

public class BoundingBox
{
  public GeoPoint min;
  public GeoPoint max;
  
  public BoundingBox()
  {
    reset();
  }
  
  public BoundingBox extendBy(BoundingBox paramBoundingBox)
  {
    // A box that is still inverted from reset is skipped, so its sentinel corners cannot widen
    // this one.
    if ((paramBoundingBox != null) && (paramBoundingBox.isValid()))
    {
      extend(paramBoundingBox.min);
      extend(paramBoundingBox.max);
    }
    return this;
  }
  
  public BoundingBox extend(GeoPoint paramGeoPoint)
  {
    // Mutates the existing corner objects: from reset, extending by (120, 30) makes both corners
    // (120, 30), then (121, 29) gives min (120, 29) and max (121, 30).
    GeoPoint localGeoPoint = min;
    localGeoPoint.longitude = Math.min(localGeoPoint.longitude, paramGeoPoint.longitude);
    localGeoPoint = min;
    localGeoPoint.latitude = Math.min(localGeoPoint.latitude, paramGeoPoint.latitude);
    localGeoPoint = max;
    localGeoPoint.longitude = Math.max(localGeoPoint.longitude, paramGeoPoint.longitude);
    localGeoPoint = max;
    localGeoPoint.latitude = Math.max(localGeoPoint.latitude, paramGeoPoint.latitude);
    return this;
  }
  
  /** Starts inverted so that the first extended point sets both corners. */
  public void reset()
  {
    min = new GeoPoint(180.0D, 90.0D);
    max = new GeoPoint(-180.0D, -90.0D);
  }
  
  public boolean isValid()
  {
    // False until the first point is added, because reset leaves min above max.
    if ((max.longitude >= min.longitude) && (max.latitude >= min.latitude)) {
      return true;
    }
    return false;
  }
}
