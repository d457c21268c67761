/*
 * Plain holder of a route's start, end, distance, duration, name and segment list, read through
 * getters; unlike RouteSummary it is not Serializable. steps starts as an empty list, and getSteps
 * returns that same list, so changes made through it land here.
 */
package com.evvavio.overlay;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class PlainRouteSummary {
  public LatLonPoint start;
  public LatLonPoint end;
  public float distance;
  public long duration;
  public String name;
  public List<RouteSegment> steps;
  
  public PlainRouteSummary() {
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
  
  public String getName() {
    return this.name;
  }
}
