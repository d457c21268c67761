/*
 * Serializable stop with name, address, type and position, which start as empty strings and a
 * point at 0,0 rather than null.
 */
package com.evvavio.overlay;

import com.evvavio.utlis.DXLatLonPoint;

import java.io.Serializable;

public class RouteStop implements Serializable {
  public String name;
  public String address;
  public String type;
  public DXLatLonPoint point;
  
  public RouteStop() {
    this.name = "";
    this.address = "";
    this.type = "";
    this.point = new DXLatLonPoint();
  }
}
