/*
 * Stand-in for the AMap map SDK's PolylineOptions. The AMap jars need Android-only native renderer
 * libraries that do not load on the JVM, so the map classes com.evvavio uses are plain stand-ins.
 * The points and look a polyline is created with.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {

    public enum LineJoinType {
        LineJoinRound
    }

    final List<LatLng> points = new ArrayList<>();
    int color = 0xFF000000;
    float width = 10.0f;
    boolean geodesic;
    boolean dottedLine;
    int dottedLineType;
    LineJoinType lineJoinType;
    BitmapDescriptor customTexture;

    public PolylineOptions add(LatLng... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng p : points) {
            this.points.add(p);
        }
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    public PolylineOptions setDottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
        return this;
    }

    public PolylineOptions setDottedLineType(int type) {
        this.dottedLineType = type;
        return this;
    }

    public PolylineOptions lineJoinType(LineJoinType type) {
        this.lineJoinType = type;
        return this;
    }

    public PolylineOptions setCustomTexture(BitmapDescriptor texture) {
        this.customTexture = texture;
        return this;
    }
}
