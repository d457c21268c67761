/*
 * One candidate route with its display text, ranking, time, walking and cost figures, and the
 * ordered paths that make it up. addPath links each added path back to this option, so a RoutePath
 * reaches its option through getRoute. The single path field is set directly and is not taken from
 * the paths list.
 */
package com.evvavio.overlay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RouteOption implements Serializable {
  private static final long serialVersionUID = -3748990691772530529L;
  public JSONObject extra;
  private List<RoutePath> paths;
  public RoutePath path;
  public float score;
  public float walkDistance;
  public long duration;
  public String tag;
  public String title;
  public String iconName;
  public int transfers;
  public float cost;
  public String summary;
  public String footer;
  
  public RouteOption() {
    this.extra = null;
    this.paths = new ArrayList<RoutePath>();
    this.path = null;
    this.score = 0.0f;
    this.duration = 0L;
    this.summary = "";
    this.cost = 0.0f;
    this.walkDistance = 0.0f;
    this.transfers = 0;
    this.title = "\u63a8\u8350";
    this.iconName = "icon-fast";
    this.tag = "";
    this.footer = "";
  }
  
  public String getTitle() {
    return this.title;
  }
  
  public void setTitle(final String title) {
    this.title = title;
  }
  
  /**
   * The back-link is overwritten on each call, so adding one path to a second option makes
   * getRoute return that option while the first list still holds the path.
   */
  public void addPath(final RoutePath path) {
    this.paths.add(path);
    path.setRoute(this);
  }
  
  public List<RoutePath> getPaths() {
    return this.paths;
  }
  
  public RoutePath getPath() {
    return this.path;
  }
  
  public float getScore() {
    return this.score;
  }
  
  public float getWalkDistance() {
    return this.walkDistance;
  }
  
  public long getDuration() {
    return this.duration;
  }
  
  public String getTag() {
    return this.tag;
  }
  
  public String getFooter() {
    return this.footer;
  }
}
