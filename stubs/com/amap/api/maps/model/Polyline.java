/*
 * Stand-in for the AMap map SDK's Polyline. The AMap jars need Android-only native renderer
 * libraries that do not load on the JVM, so the map classes com.evvavio uses are plain stand-ins.
 * A line kept as an object on the map; the stand-in map does not draw it.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final PolylineOptions options;
    private float transparency;
    private boolean visible = true;
    private float zIndex;

    /**
     * Made by AMap.addPolyline; owner is the map's list of lines, which remove() leaves.
     */
    public Polyline(List<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(options.points);
    }

    public void remove() {
        owner.remove(this);
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }
}
