/*
 * Serializable route summary: start and end points, distance, duration and segment list. Start and
 * end are stored as DXLatLonPoint but returned as LatLonPoint, which DXLatLonPoint extends. steps
 * starts empty and getSteps returns the live list.
 */
package com.evvavio.overlay;

import com.amap.api.services.core.LatLonPoint;
import com.evvavio.utlis.DXLatLonPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RouteSummary implements Serializable {
  private static final long serialVersionUID = 6558415788343434396L;
  public DXLatLonPoint start;
  public DXLatLonPoint end;
  public float distance;
  public long duration;
  public List<RouteSegment> steps;
  
  public RouteSummary() {
    this.steps = new ArrayList<RouteSegment>();
  }
  
  public LatLonPoint getStart() {
    return this.start;
  }
  
  public LatLonPoint getEnd() {
    return this.end;
  }
  
  public float getDistance() {
    return this.distance;
  }
  
  public long getDuration() {
    return this.duration;
  }
  
  public List<RouteSegment> getSteps() {
    return this.steps;
  }
}
