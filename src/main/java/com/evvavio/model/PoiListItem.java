/*
 * Holds one search result for display: location, name, address, a distance with ready-made text,
 * indoor identifiers, and free-form label, detail and tag fields.
 */
package com.evvavio.model;

import com.velsanix.foundation.utils.GeoPoint;

public class PoiListItem {
    public GeoPoint location = new GeoPoint(0, 0);
    public String name = "";
    public String address = "";
    public double distance = 0;
    public String distanceText = "";
    public String category = "";
    public String type = "";
    public String extra = "";
    public String floorId = "";
    public String buildingId = "";
    public String poiId = "";
    public String label = "";
    public Object tag = null;
    public String detail = "";

    public String getDistanceText() {
        return distanceText;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public PoiListItem() {
    }

    public PoiListItem(String name, GeoPoint pt, String address) {
        this.name = name;
        this.location = pt;
        this.address = address;
        this.distance = 0;
    }

    /**
     * Formats a distance given in metres to two decimals: 1234.5 gives "1.23" with the kilometre
     * unit, and 850 gives "850.00" with the metre unit; the other constructors leave distanceText
     * empty.
     */
    public PoiListItem(String name, GeoPoint pt, String address, double distance) {
        this.name = name;
        this.location = pt;
        this.address = address;
        this.distance = distance;
        if (distance >= 1000) {
            distanceText = String.format("%.2f", distance / 1000) + "公里";
        } else {
            distanceText = String.format("%.2f", distance) + "米";
        }
    }
}
