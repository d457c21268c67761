/*
 * Draws a walking route from a DXWalkPath and guides the user through it step by step. update
 * builds one polyline from startPoint, every step's points in order and endPoint. It adds a
 * direction marker at the first step's first point and then the start and end markers.
 * startWalkNavigation rebuilds one WalkSegmentOverlay per step through recycleBitmaps, sends the
 * current segment's tip to listener and starts matching it. advanceSegment moves to the next
 * segment and, past the last one, reports arrival. stepIndex is shared by both methods and only
 * ever increases, so navigation resumes wherever advanceSegment left it.
 */
package com.evvavio.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkStep;
import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.map.interfaces.MapOverlayListener;
import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.maproute.path.DXWalkPath;
import com.evvavio.maproute.path.DXWalkStep;
import com.evvavio.utlis.DXLatLonPoint;
import com.evvavio.utlis.MapUtils;

import java.util.ArrayList;
import java.util.List;

public class WalkRouteOverlay extends DXRouteOverlay implements MapOverlayListener {
    /**
     * Index into walkSegments of the segment being matched; it starts at 0 and only advanceSegment
     * changes it, by incrementing.
     */
    private int stepIndex = 0;
    /**
     * initPolylineOptions replaces this at the start of each update. addSegment and
     * addStepPolyline append to it, so update must have run first.
     */
    private PolylineOptions polylineOptions;
    private DXWalkPath walkPath;
    /**
     * Created once on the first update and reused as the direction marker's icon.
     */
    private BitmapDescriptor routeTexture = null;
    private List<WalkSegmentOverlay> walkSegments;
    /**
     * May be null; every use checks it first.
     */
    public NaviCallback listener = null;

    private void addSegment(LatLng s, LatLng e) {
        polylineOptions.add(s, e);
    }

    private void addLatLonSegment(LatLonPoint s, LatLonPoint e) {
        addSegment(MapUtils.toLatLng(s), MapUtils.toLatLng(e));
    }

    /**
     * Adds a joining segment only when the previous step's last point differs from the current
     * step's first point. Both steps need non-empty polylines.
     */
    private void connectSteps(WalkStep previousStep, WalkStep currentStep) {
        LatLonPoint previousEndPoint = lastPolylinePoint(previousStep);
        LatLonPoint currentStartPoint = firstPolylinePoint(currentStep);
        if (!previousEndPoint.equals(currentStartPoint))
            addLatLonSegment(previousEndPoint, currentStartPoint);
    }

    /**
     * Copies each point into a new DXLatLonPoint, converts the list to LatLng and appends all of
     * them in step order.
     */
    private void addStepPolyline(DXWalkStep currentStep) {
        List<DXLatLonPoint> laLoPoints = currentStep.getPoints();
        List<DXLatLonPoint> items = new ArrayList<>();
        for (int i = 0; i < laLoPoints.size(); i++) {
            LatLonPoint latLon = laLoPoints.get(i);
            double lat = latLon.getLatitude();
            double lon = latLon.getLongitude();
            DXLatLonPoint latLon2 = new DXLatLonPoint(lat, lon);
            items.add(latLon2);
        }
        List<LatLng> latLngList = MapUtils.toLatLngList(items);
        polylineOptions.addAll(latLngList);
    }

    /**
     * getFloorId returns what parseWalkSteps stored from the step's "action" key. Visibility is
     * fixed from markersVisible when the marker is created, and the icon is centred on the point.
     */
    private void addDirectionMarker(DXWalkStep currentStep, LatLng latLng) {
        addMarker(new MarkerOptions()
                .position(latLng)
                .title("方向:" + currentStep.getFloorId() + "\n道路:" + currentStep.getRoadName())
                .snippet(currentStep.getInstruction())
                .visible(markersVisible)
                .anchor(0.5f, 0.5f)
                .icon(routeTexture));
    }


    private LatLonPoint firstPolylinePoint(WalkStep currentStep) {
        return currentStep.getPolyline().get(0);
    }

    private LatLonPoint lastPolylinePoint(WalkStep previousStep) {
        return previousStep.getPolyline().get(previousStep.getPolyline().size() - 1);
    }


    /**
     * With three segments, successive calls move stepIndex to 1 and 2, sending each segment's tip
     * and starting it. The third call reaches 3 and reports arrival and navigation end, and every
     * later call repeats those two callbacks.
     */
    @Override
    public void advanceSegment() {
        stepIndex++;
        if (stepIndex < walkSegments.size()) {
            WalkSegmentOverlay seg = walkSegments.get(stepIndex);
            if (null != listener) {
                listener.onTipChanged(seg.tip);
            }
            seg.startMatching();
        } else if (null != listener) {
            listener.onTipChanged("到达目的地，导航结束");
            listener.onNavigationEnd();
        }

    }

    @Override
    public void onLocationChanged(GeoPoint3 loc) {

    }

    // 按原始路径的步骤生成各段导航覆盖物
    public void recycleBitmaps() {
        // Rebuilds walkSegments from scratch, so a second call does not double the list. Segment
        // i always corresponds to step i.
        walkSegments.clear();
        // Each segment gets the step's instruction as its tip, a 20 by 20 icon_walk.png bitmap
        // from BitmapManager, this overlay and the map.
        List<DXWalkStep> stepsList = walkPath.getSteps();
        for (int i = 0; i < stepsList.size(); i++) {
            DXWalkStep currentStep = stepsList.get(i);
            List<DXLatLonPoint> laLoPoints = currentStep.getPoints();
            List<DXLatLonPoint> items = new ArrayList<>();
            for (int j = 0; j < laLoPoints.size(); j++) {
                LatLonPoint latLon = laLoPoints.get(j);
                double lat = latLon.getLatitude();
                double lon = latLon.getLongitude();
                DXLatLonPoint latLon2 = new DXLatLonPoint(lat, lon);
                items.add(latLon2);
            }
            List<LatLng> latLngList = MapUtils.toLatLngList(items);
            String tip = currentStep.getInstruction();
            WalkSegmentOverlay seg = new WalkSegmentOverlay(latLngList, tip,
                    BitmapManager.getInstance().getResizedBitmap("icon_walk.png", 20, 20),
                    this, aMap);

            walkSegments.add(seg);
        }
    }

    /**
     * Rebuilds the segments on every call. Bit 1 of the inherited pointFlags decides whether the
     * page title announces the start. With no steps, neither the listener nor any segment is
     * called; otherwise matching starts at the current stepIndex.
     */
    public void startWalkNavigation() {
        recycleBitmaps();

        if ((pointFlags & 1) != 0) {  // 提示开始分段导航
            MapViewController.getInstance().getViewListener().onPageTitleChanged("开始为您导航");
        }

        if (walkSegments.size() > 0) {
            WalkSegmentOverlay seg = walkSegments.get(stepIndex);
            if (null != listener)
                listener.onTipChanged(seg.tip);
            seg.startMatching();
        }
    }

    /**
     * Any failure is printed and stops the rest of the method. A throw after the first step's
     * marker is added leaves that marker without the line or the start and end markers.
     */
    @Override
    public void update() {
        initPolylineOptions();

        try {
            List<DXWalkStep> stepsList = walkPath.getSteps();
            // 折线以起点开始
            polylineOptions.add(startPoint);

            for (int i = 0; i < stepsList.size(); i++) {
                DXWalkStep currentStep = stepsList.get(i);

                // Runs for every step, so each step needs at least one point; only the first
                // step's position is used.
                LatLng latLng = MapUtils.toLatLng((LatLonPoint) currentStep.getPoints().get(0));

                if (i == 0) {
                    // 添加方向指示标记
                    addDirectionMarker(currentStep, latLng);
                }
                addStepPolyline(currentStep);

            }
            // endPoint is appended before addPolyline so the drawn line finishes at it.
            polylineOptions.add(endPoint);
            addStartEndMarkers();
            drawPolyline();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * A new PolylineOptions on each call keeps a repeated update from extending the previous line.
     * Colour and width come from the inherited getWalkColor and getLineWidth.
     */
    private void initPolylineOptions() {
        if (routeTexture == null) {
            routeTexture = createManIcon();
        }
        polylineOptions = null;
        polylineOptions = new PolylineOptions();
        polylineOptions.color(getWalkColor()).width(getLineWidth());

        BitmapDescriptor desc = MapUtils.loadBitmapDescriptor("amap_route_color_texture_6_arrow.png");
        polylineOptions.setCustomTexture(desc);
    }

    private void drawPolyline() {
        addPolyline(polylineOptions);
    }


    /**
     * Converts start and end to LatLng once; walkSegments stays empty until recycleBitmaps fills
     * it.
     */
    public WalkRouteOverlay(Context context, AMap aMap,
                            NaviCallback listener, DXWalkPath routePath,
                            LatLonPoint startPoint, LatLonPoint endPoint) {
        super(context);
        this.context = context;
        this.aMap = aMap;
        this.walkPath = routePath;
        this.startPoint = MapUtils.toLatLng(startPoint);
        this.endPoint = MapUtils.toLatLng(endPoint);
        this.listener = listener;
        walkSegments = new ArrayList<>();
    }
}
