/*
 * Polygon built from PolygonRing outlines, used to test whether a point lies in a geofence area.
 */
package com.velsanix.location.api;

import java.util.ArrayList;
import java.util.List;

public class GeoPolygon
{
  public List<PolygonRing> rings = new ArrayList<>();
  
  /** The first ring is the outline, any further rings are holes. */
  public boolean contains(GeoPoint paramGeoPoint)
  {
    // With no rings there is no area, so no point is inside.
    if (rings.size() == 0) {
      return false;
    }
    PolygonRing localPolygonRing = rings.get(0);
    List<PolygonRing> localList = null;
    // Rings after the first are gathered as holes.
    for (int i = 1; i < rings.size(); i++)
    {
      if (localList == null) {
        localList = new ArrayList<>();
      }
      localList.add(rings.get(i));
    }
    if (!localPolygonRing.containsPoint(paramGeoPoint)) {
      return false;
    }
    if (localList == null) {
      return true;
    }
    // A point inside the outline but inside any hole counts as outside, e.g. a square with a
    // smaller square cut out rejects points in the cut-out.
    for (int i = 0; i < localList.size(); i++)
    {
      if (localList.get(i).containsPoint(paramGeoPoint)) {
        return false;
      }
    }
    return true;
  }
}
