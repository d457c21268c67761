/*
 * Serializable wrapper around a list of RouteOption entries; options starts empty and getOptions
 * returns the live list, so callers add options through it.
 */
package com.evvavio.overlay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RouteOptionList implements Serializable {
  private static final long serialVersionUID = -4174815364827476861L;
  public List<RouteOption> options;
  
  public RouteOptionList() {
    this.options = new ArrayList<RouteOption>();
  }
  
  public List<RouteOption> getOptions() {
    return this.options;
  }
}
