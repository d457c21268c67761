package com.velsanix.location.api;

import java.util.ArrayList;
import java.util.List;

/**
 * One fence of location.json: its id (the floor key of locatingMap), its name and its polygons.
 */
public class Geofence {
    public String id;
    public String name;
    public List<GeoPolygon> polygons = new ArrayList<>();

    /** True when any of the polygons contains the point. */
    public boolean contains(GeoPoint point) {
        for (GeoPolygon polygon : polygons) {
            if (polygon.contains(point)) {
                return true;
            }
        }
        return false;
    }
}
