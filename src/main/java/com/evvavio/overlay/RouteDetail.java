/*
 * Serializable trip description holding origin and destination with their names, waypoints and a
 * list of BusLine steps; fields are public and set directly, with getters for reading.
 */
package com.evvavio.overlay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RouteDetail implements Serializable {
  private static final long serialVersionUID = 1235829533694959967L;
  public RouteLocation origin;
  public RouteLocation destination;
  public List<BusLine> steps;
  public String originName;
  public String destinationName;
  public List<RouteLocation> waypoints;
  
  /**
   * Names start as empty strings and both lists start empty, while origin and destination stay
   * null until set, so readers must check those two.
   */
  public RouteDetail() {
    this.steps = new ArrayList<BusLine>();
    this.originName = "";
    this.waypoints = new ArrayList<RouteLocation>();
    this.destinationName = "";
  }
  
  public String getDestinationName() {
    return this.destinationName;
  }
  
  public String getOriginName() {
    return this.originName;
  }
  
  public RouteLocation getOrigin() {
    return this.origin;
  }
  
  public List<RouteLocation> getWaypoints() {
    return this.waypoints;
  }
  
  public RouteLocation getDestination() {
    return this.destination;
  }
}
