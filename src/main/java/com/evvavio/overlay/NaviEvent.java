package com.evvavio.overlay;

import com.evvavio.utlis.DXLatLonPoint;

import java.io.Serializable;

/**
 * A stop on a transit ride (departure, via or arrival stop). endpoint marks the stop where the ride
 * ends.
 */
public class NaviEvent implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name = "";
    public String id = "";
    public DXLatLonPoint location = new DXLatLonPoint();
    public boolean endpoint = false;

    public String getName() {
        return name;
    }

    public DXLatLonPoint getPoint() {
        return location;
    }
}
