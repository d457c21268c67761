package com.evvavio.overlay;

import com.evvavio.utlis.DXLatLonPoint;

import java.io.Serializable;

/**
 * A named point of a route detail: origin, destination or a waypoint.
 */
public class RouteLocation implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name = "";
    public DXLatLonPoint point = new DXLatLonPoint();

    public String getName() {
        return name;
    }

    public DXLatLonPoint getPoint() {
        return point;
    }
}
