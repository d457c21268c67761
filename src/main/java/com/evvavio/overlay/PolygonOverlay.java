package com.evvavio.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.velsanix.scene.SceneObject;
import com.evvavio.maproute.path.DXIndoorWalkPath;
import com.evvavio.maproute.path.DXIndoorWalkStep;
import com.evvavio.utlis.DXLatLonPoint;
import com.evvavio.utlis.MapUtils;

import java.util.List;

/**
 * Draws an indoor walk path on the AMap as one line from the start through every step's points to
 * the end. It sits on the default layer, so a route region built from it takes its building id as
 * the code and its floor id as the name.
 */
public class PolygonOverlay extends DXRouteOverlay {
    private DXIndoorWalkPath indoorPath;
    public NaviCallback listener;

    public PolygonOverlay(Context context, AMap aMap, NaviCallback listener, DXIndoorWalkPath indoorPath,
                          RoutePoint start, RoutePoint end, int flags) {
        super(context);
        this.aMap = aMap;
        this.listener = listener;
        this.indoorPath = indoorPath;
        this.startPoint = MapUtils.toLatLng(start.point);
        this.endPoint = MapUtils.toLatLng(end.point);
        this.pointFlags = flags;
        this.layer = SceneObject.defaultLayer;
    }

    @Override
    public void update() {
        try {
            PolylineOptions options = new PolylineOptions().color(getWalkColor()).width(getLineWidth());
            options.add(startPoint);
            List<DXIndoorWalkStep> steps = indoorPath.getSteps();
            for (int i = 0; i < steps.size(); i++) {
                List<DXLatLonPoint> points = steps.get(i).getPoints();
                List<LatLng> latLngs = MapUtils.toLatLngList(points);
                options.addAll(latLngs);
            }
            options.add(endPoint);
            addPolyline(options);
            addStartEndMarkers();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void fitToView() {
        zoomToRoute();
    }

    public void hide() {
        setVisible(false);
    }

    public String getRegionCode() {
        return indoorPath.getBuildingId();
    }

    public String getRegionName() {
        return indoorPath.getFloorId();
    }
}
