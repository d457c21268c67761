/*
 * Turns a navigation-engine path into one AMap line plus start and end markers. The constructor
 * fixes start and end from the path's first and last coordinates, show() rebuilds the line from
 * every coordinate, update() only toggles the visibility of lines already drawn, and build() adds
 * the markers and matches them to the current visibility.
 */
package com.evvavio.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a route calculated by the navigation engine (one option of a drive or taxi search) under
 * the option's name. show() puts the line on the map, update() gives the line the overlay's
 * visibility, and build() adds the start and end markers.
 */
public class LabelOverlay extends DXRouteOverlay {
    private AMapNaviPath naviPath;

    public LabelOverlay(Context context, AMap aMap, AMapNaviPath naviPath) {
        super(context);
        this.aMap = aMap;
        this.naviPath = naviPath;
        List<NaviLatLng> coords = naviPath.getCoordList();
        // An empty or null coordinate list leaves both points unassigned here, so build() later
        // adds no markers.
        if (coords != null && coords.size() > 0) {
            NaviLatLng first = coords.get(0);
            NaviLatLng last = coords.get(coords.size() - 1);
            this.startPoint = new LatLng(first.getLatitude(), first.getLongitude());
            this.endPoint = new LatLng(last.getLatitude(), last.getLongitude());
        }
    }

    public void setSize(float width) {
        setLineWidth(width);
    }

    public void show() {
        // Old lines are removed first, so calling show() again replaces the line instead of
        // stacking a copy.
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        polylines.clear();
        List<NaviLatLng> coords = naviPath.getCoordList();
        // A line needs at least two points; with fewer, the map is left with no line at all.
        if (coords == null || coords.size() < 2) {
            return;
        }
        List<LatLng> points = new ArrayList<>();
        for (NaviLatLng p : coords) {
            points.add(new LatLng(p.getLatitude(), p.getLongitude()));
        }
        addPolyline(new PolylineOptions().addAll(points).color(getDrivingColor()).width(getLineWidth()));
    }

    @Override
    public void update() {
        // Nothing is redrawn here; a new path or width needs show().
        for (Polyline polyline : polylines) {
            polyline.setVisible(visible);
        }
    }

    public void build() {
        if (startPoint == null) {
            return;
        }
        addStartEndMarkers();
        if (startMarker != null) {
            startMarker.setVisible(visible);
        }
        if (endMarker != null) {
            endMarker.setVisible(visible);
        }
    }
}
