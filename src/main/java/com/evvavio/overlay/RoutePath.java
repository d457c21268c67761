/*
 * Base class for one leg of a route: endpoints, polyline points, display strings, stops, selection
 * state and links to its RouteOption and a NaviCallback. copy() and clone() make a new object and
 * fill it through copyTo, which subclasses extend with their own fields; each subclass overrides
 * copy so the new object has its own type. getCoordinatesText renders the points as text.
 */
package com.evvavio.overlay;

import com.amap.api.services.core.LatLonPoint;
import com.evvavio.utlis.DXLatLonPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoutePath implements Serializable {
  public RoutePoint start;
  public RoutePoint end;
  public List<DXLatLonPoint> points;
  public int index;
  public int stepCount;
  public String title;
  public String subtitle;
  public String description;
  public String icon;
  public String label;
  public String mode;
  public String tag;
  public String color;
  public String details;
  public List<RouteStop> stops;
  public int flags;
  public boolean selected;
  public RouteOption route;
  public NaviCallback callback;
  public int routeId;
  
  public RoutePath() {
    this.points = new ArrayList<DXLatLonPoint>();
    // index, stepCount and routeId start at -1 until set; strings and lists start empty rather
    // than null.
    this.index = -1;
    this.stepCount = -1;
    this.title = "";
    this.subtitle = "";
    this.description = "";
    this.icon = "";
    this.label = "";
    this.mode = "";
    this.tag = "";
    this.flags = 0;
    this.route = null;
    this.routeId = -1;
    this.color = "";
    this.details = "";
    this.stops = new ArrayList<RouteStop>();
    this.selected = false;
  }
  
  private String formatPoint(final LatLonPoint point) {
    return point.getLongitude() + "," + point.getLatitude();
  }
  
  public RoutePath copy() {
    final RoutePath newobj = new RoutePath();
    this.copyTo(newobj);
    return newobj;
  }
  
  public void setRoute(final RouteOption route) {
    this.route = route;
  }
  
  /**
   * Copies by reference: the points list and start and end objects are shared, so editing one
   * path's list changes the other. stops, color, details, route, callback and routeId are not
   * copied here and keep the target's values; NaviPath adds routeId.
   */
  public void copyTo(final RoutePath target) {
    target.points = this.points;
    target.index = this.index;
    target.stepCount = this.stepCount;
    target.title = this.title;
    target.subtitle = this.subtitle;
    target.description = this.description;
    target.icon = this.icon;
    target.label = this.label;
    target.mode = this.mode;
    target.flags = this.flags;
    target.start = this.start;
    target.end = this.end;
    target.tag = this.tag;
    target.selected = this.selected;
  }
  
  // "lon,lat" pairs joined by ';'
  public String getCoordinatesText() {
    // An empty list gives an empty string rather than null.
    if (this.points.size() == 0) {
      return "";
    }
    // The first point is written bare and each later one gets a ';' before it: points at longitude
    // 116.3, latitude 39.9 and longitude 116.4, latitude 39.8 give "116.3,39.9;116.4,39.8".
    String coordstr = this.formatPoint(this.points.get(0));
    for (int i = 1; i < this.points.size(); ++i) {
      coordstr += ";";
      coordstr += this.formatPoint(this.points.get(i));
    }
    return coordstr;
  }
  
  public List<DXLatLonPoint> getPoints() {
    return this.points;
  }
  
  public Object clone() {
    return this.copy();
  }
  
  public RoutePoint getStart() {
    return this.start;
  }
  
  public RoutePoint getEnd() {
    return this.end;
  }
  
  public int getStepCount() {
    return this.stepCount;
  }
  
  public String getDescription() {
    return this.description;
  }
  
  public String getIcon() {
    return this.icon;
  }
  
  public String getLabel() {
    return this.label;
  }
  
  public RouteOption getRoute() {
    return this.route;
  }
}
