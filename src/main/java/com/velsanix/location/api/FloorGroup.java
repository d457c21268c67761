/*
 * Pairs a floor-group name with its list of FloorInfo entries; the list is stored and returned by
 * reference, so callers share it and can change it.
 */
package com.velsanix.location.api;

import com.velsanix.foundation.utils.FloorInfo;

import java.util.ArrayList;
import java.util.List;

public class FloorGroup
{
  String name = "";
  List<FloorInfo> floors = new ArrayList<>();
  
  public FloorGroup(String paramString, List<FloorInfo> paramList)
  {
    name = paramString;
    floors = paramList;
  }
  
  public String getName()
  {
    return name;
  }
  
  public void setName(String paramString)
  {
    name = paramString;
  }
  
  public void setFloors(List<FloorInfo> paramList)
  {
    floors = paramList;
  }
  
  public List<FloorInfo> getFloors()
  {
    return floors;
  }
}
