package com.evvavio.overlay;

import com.evvavio.utlis.DXLatLonPoint;

import java.io.Serializable;

/**
 * Start or end point of a route leg. id is the POI id (empty for a plain position), idType the
 * kind of that id.
 */
public class RoutePoint implements Serializable {
    private static final long serialVersionUID = 1L;
    public DXLatLonPoint point = new DXLatLonPoint();
    public String floorId = "";
    public String id = "";
    public int idType = 3;
    public String name = "";
}
