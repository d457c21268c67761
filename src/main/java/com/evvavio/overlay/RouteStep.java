/*
 * Serializable record of one navigation step: instruction, road name, tip, time and distance, its
 * polyline points, start and end NaviEvent nodes and a list of sub-step events. Only type has a
 * setter; the other fields are public and written directly.
 */
package com.evvavio.overlay;

import com.velsanix.foundation.utils.UiUtils;
import com.evvavio.utlis.DXLatLonPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RouteStep implements Serializable {
  private static final long serialVersionUID = 479523094079005354L;
  public String instruction;
  public String roadName;
  public long time;
  public String tip;
  public float distance;
  public List<DXLatLonPoint> points;
  public NaviEvent startNode;
  public NaviEvent endNode;
  public int type;
  public int turnType;
  public List<NaviEvent> subSteps;
  
  public RouteStep() {
    this.instruction = "";
    this.roadName = "";
    this.tip = "";
    this.points = new ArrayList<DXLatLonPoint>();
    // type and turnType both start at UiUtils.colorPrimaryBlue rather than zero, while startNode
    // and endNode start null.
    this.type = UiUtils.colorPrimaryBlue;
    this.turnType = UiUtils.colorPrimaryBlue;
    this.subSteps = new ArrayList<NaviEvent>();
  }
  
  public String getInstruction() {
    return this.instruction;
  }
  
  public void setType(final int val) {
    this.type = val;
  }
  
  public String getTip() {
    return this.tip;
  }
  
  public float getDistance() {
    return this.distance;
  }
  
  public long getTime() {
    return this.time;
  }
  
  public List<DXLatLonPoint> getPoints() {
    return this.points;
  }
  
  public NaviEvent getStartNode() {
    return this.startNode;
  }
  
  public NaviEvent getEndNode() {
    return this.endNode;
  }
  
  /**
   * Returns 0 whatever the step's fields hold.
   */
  public int getPriority() {
    return 0;
  }
  
  public int getType() {
    return this.type;
  }
  
  public int getTurnType() {
    return this.turnType;
  }
}
