/*
 * Plain holder for a map's zoom levels, offsets, padding, gesture switches, map type, building,
 * floor and camera position. It has no logic beyond its defaults and copyFrom.
 */
package com.velsanix.map.fragment;

import com.velsanix.map.interfaces.MapType;

public class MapSettings {
    public int level = 0;
    public int minLevel = 0;
    public int maxLevel = 0;
    public int offsetX = 0;
    public int offsetY = 0;
    public int padding = 0;
    public boolean compassEnabled = false;
    public boolean zoomEnabled = true;
    public boolean animated = false;
    public boolean touchEnabled = true;
    public boolean rotateEnabled = true;
    public MapType mapType = MapType.DXMapTypeOutdoor;
    public String bdid = "";
    public String floorId = "";
	public double lon = 0;
	public double lat = 0;
	public double heading = 0;
    public double tilt = 0;
    public double scale = 0;
    public boolean restoreCamera = true;

    public MapSettings() {

    }

    /**
     * Copies all twenty fields from r one by one, with mapType and the strings assigned by
     * reference. A null r throws NullPointerException.
     */
    public void copyFrom(MapSettings r) {
        this.level = r.level;
        this.minLevel = r.minLevel;
        this.rotateEnabled = r.rotateEnabled;
        this.compassEnabled = r.compassEnabled;
        this.zoomEnabled = r.zoomEnabled;
        this.animated = r.animated;
        this.touchEnabled = r.touchEnabled;
        this.maxLevel = r.maxLevel;
        this.offsetX = r.offsetX;
        this.offsetY = r.offsetY;
        this.padding = r.padding;
        this.mapType = r.mapType;
        this.bdid = r.bdid;
        this.floorId = r.floorId;
		this.lon = r.lon;
		this.lat = r.lat;
		this.heading = r.heading;
        this.tilt = r.tilt;
        this.scale = r.scale;
        this.restoreCamera = r.restoreCamera;
    }
}
