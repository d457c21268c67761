/*
 * Closed ring of longitude/latitude vertices, treated as a flat plane, with a crossing-count point
 * test.
 */
package com.velsanix.location.api;

import java.util.ArrayList;
import java.util.List;

public class PolygonRing
{
  public List<GeoPoint> vertices = new ArrayList<>();
  
  /** Ray casting: every edge crossed by the ray from the point flips the result. */
  public boolean containsPoint(GeoPoint paramGeoPoint)
  {
    List<GeoPoint> localList = vertices;
    int j = localList.size();
    int i = 0;
    boolean bool = false;
    while (i < j)
    {
      // (i + j) % j wraps the last edge back to vertex 0; an empty ring skips the loop and
      // contains no point.
      GeoPoint localGeoPoint1 = localList.get((i + j) % j);
      i++;
      GeoPoint localGeoPoint2 = localList.get((i + j) % j);
      // Comparing d1 with d2 shows which side of the edge the point is on; with the half-open
      // latitude test, each edge east of the point counts once. For square (0,0),(1,0),(1,1),(0,1)
      // and point (0.5, 0.5), only edge (1,0)→(1,1) crosses, so the result is true.
      double d1 = (paramGeoPoint.latitude - localGeoPoint1.latitude) * (localGeoPoint2.longitude - localGeoPoint1.longitude);
      double d2 = (paramGeoPoint.longitude - localGeoPoint1.longitude) * (localGeoPoint2.latitude - localGeoPoint1.latitude);
      boolean crosses;
      if (paramGeoPoint.latitude < localGeoPoint2.latitude) {
        crosses = (paramGeoPoint.latitude >= localGeoPoint1.latitude) && (d1 > d2);
      } else {
        crosses = (paramGeoPoint.latitude < localGeoPoint1.latitude) && (d1 < d2);
      }
      if (crosses) {
        bool = !bool;
      }
    }
    return bool;
  }
}
