/*
 * Draws a multi-leg transit route on an AMap map and drives segment-by-segment navigation along
 * it. update() walks the route's BusLine legs in order and draws each one by its kind: walk steps
 * as dotted lines, bus segments as layered polylines, subway stops as a solid line and taxi legs
 * as a straight line. It also draws connectors to the next leg, chosen by which parts the two legs
 * have, and adds a marker for each part. recycleBitmaps() rebuilds the segments list from the same
 * legs. setCallback() calls it and starts matching the segment at segmentIndex, and
 * advanceSegment() moves through the list until it reports arrival. startMatching() separately
 * builds a JSON route from the bus points and hands it to DXIntegratedLocationManager.
 */
package com.evvavio.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.GeoMath;
import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.map.interfaces.MapOverlayListener;
import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.utlis.DXLatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示公共交通路线
 */
public class TransitRouteOverlay extends DXRouteOverlay implements MapOverlayListener {
    /**
     * Transit plan whose BusLine legs are drawn by update() and turned into segments by
     * recycleBitmaps(); startMatching(), findNearNode() and findNode() also read it.
     */
    private TransitLine route;
    /**
     * Set only by drawWalkSteps() to the last point of the step just drawn; update() uses it as
     * the start of the dotted line for a leg that has no walk, bus, subway or taxi part.
     */
    private LatLng lastPoint;
    /**
     * Navigation segments in leg order; within a leg, walk steps come first, then the bus segment,
     * then the subway detail. Filled by recycleBitmaps() and emptied by it and by reset().
     */
    private List<WalkSegmentOverlay> segments;
    /**
     * Index into segments of the segment being matched; advanceSegment() increments it and reset()
     * sets it back to 0, while recycleBitmaps() and setCallback() leave it unchanged.
     */
    private int segmentIndex = 0;
    /**
     * Segment currently matching; null before setCallback() starts one, after advanceSegment()
     * passes the last segment, and after reset().
     */
    private WalkSegmentOverlay currentSegment = null;
    /**
     * Receives tip text, the end of navigation and forwarded locations; every use checks it for
     * null.
     */
    public NaviCallback callback = null;
    NaviEvent node = null;

    /**
     * Only stores the route, map and endpoints, converting start and end into the inherited LatLng
     * fields; nothing is drawn until update() and segments stays empty until recycleBitmaps().
     */
    public TransitRouteOverlay(Context context, AMap amap, TransitLine path,
                               LatLonPoint start, LatLonPoint end) {
        super(context);
        this.route = path;
        startPoint = com.evvavio.utlis.MapUtils.toLatLng(start);
        endPoint = com.evvavio.utlis.MapUtils.toLatLng(end);
        this.aMap = amap;
        this.segments=new ArrayList<WalkSegmentOverlay>();
    }

    /**
     * 在步行段的起点添加图标
     *
     * @param instruction 步行导航文字
     * @param snippet     距离信息
     */
    private void addMarker(LatLng position, String instruction, String snippet) {
        // Walk-start marker: centred anchor, walking-person icon, with visibility following the
        // inherited markersVisible flag.
        addMarker(new MarkerOptions().position(position)
                .title(instruction).snippet(snippet)
                .anchor(0.5f, 0.5f)
                .visible(markersVisible)
                .icon(createManIcon()));
    }

    /**
     * Converts both points and draws a two-point dotted line in the walk style.
     */
    private void drawSegment(LatLonPoint from, LatLonPoint to) {
        drawDottedSegment(
                com.evvavio.utlis.MapUtils.toLatLng(from),
                com.evvavio.utlis.MapUtils.toLatLng(to));
    }

    /**
     * Draws all walk steps of one leg. Every step must have at least one point, because the first
     * and last points are read by index.
     */
    private void drawWalkSteps(final BusLine busLine) {
        final List<RouteSegment> steps = busLine.getWalkSummary().getSteps();
        for (int i = 0; i < steps.size(); i++) {
            RouteSegment walkStep = steps.get(i);
            // Only the first step gets a marker, but its snippet sums the distance of every step
            // in the leg.
            if (i == 0) {
                String title = walkStep.getInstruction();
                LatLonPoint start = walkStep.getPoints().get(0);
                addMarker(com.evvavio.utlis.MapUtils.toLatLng(start), title,
                        buildWalkSnippet(steps));
            }
            List<LatLng> paths = com.evvavio.utlis.MapUtils.toLatLngList(walkStep.getPoints());
            // Overwritten on each step, so after the loop it holds the last point of the leg's
            // final step.
            lastPoint = paths.get(paths.size() - 1);
            drawDottedLine(paths);
            // 连接到下一步行段的起点
            if (i < steps.size() - 1) {
                // This local shadows the inherited endPoint field; here it is the current step's
                // last point, not the route's destination.
                LatLng endPoint = paths.get(paths.size() - 1);
                LatLng nextStartPoint = com.evvavio.utlis.MapUtils.toLatLng(steps.get(i + 1).getPoints().get(0));
                // A gap is bridged only when consecutive steps do not already meet, which avoids
                // zero-length lines.
                if (!endPoint.equals(nextStartPoint)) {
                    drawDottedSegment(endPoint, nextStartPoint);
                }
            }
        }
    }

    /**
     * 绘制同一交通段内步行终点与公交起点之间的连接线
     */
    private void drawStepConnector(BusLine preTransit) {
        // Joins the end of a leg's walk to the first point of the same leg's bus segment; update()
        // calls this only when both exist and the walk has steps.
        LatLonPoint last = getLastPoint(preTransit);
        LatLonPoint next = getFirstBusPoint(preTransit);
        if (!last.equals(next)) {
            drawSegment(last, next);
        }
    }

    /**
     * 绘制地铁和打车之间的连接
     */
    private void drawConnector(BusLine preTransit,
                               BusLine nextLine) {
        // Joins the subway destination station of one leg to the taxi start of the next, only when
        // the points differ.
        LatLonPoint last = preTransit.getSubwayDetail().getDestination().getPoint();
        LatLonPoint next = nextLine.getTaxiSummary().getStart();
        if (!last.equals(next)) {
            drawSegment(last, next);
        }
    }

    /**
     * Last point of the last walk step; throws if the step list or that step's points are empty.
     */
    private LatLonPoint getLastPoint(BusLine transit) {
        List<RouteSegment> steps = transit.getWalkSummary().getSteps();
        RouteSegment walkStep = steps.get(steps.size() - 1);
        List<DXLatLonPoint> pointList = walkStep.getPoints();
        LatLonPoint last = pointList.get(pointList.size() - 1);
        return last;
    }

    /**
     * First point of the bus segment; the point list must be non-empty.
     */
    private LatLonPoint getFirstBusPoint(BusLine transit) {
        RouteStep bus = transit.getBusSegment();
        List<DXLatLonPoint> pointList = bus.getPoints();
        return pointList.get(0);
    }

    /**
     * First point of the first walk step; same non-empty preconditions as getLastPoint().
     */
    private LatLonPoint getFirstPoint(BusLine transit) {
        List<RouteSegment> steps = transit.getWalkSummary().getSteps();
        RouteSegment walkStep = steps.get(0);
        List<DXLatLonPoint> pointList = walkStep.getPoints();
        LatLonPoint first = pointList.get(0);
        return first;
    }

    /**
     * Last point of the bus segment; the point list must be non-empty.
     */
    private LatLonPoint getLastBusPoint(BusLine transit) {
        RouteStep bus = transit.getBusSegment();
        List<DXLatLonPoint> pointList = bus.getPoints();
        LatLonPoint Last = pointList.get(pointList.size() - 1);
        return Last;
    }

    /**
     * Dotted line through all the given points, using the walk colour and the standard line width.
     */
    private void drawDottedLine(List<LatLng> paths) {
        PolylineOptions optons = new PolylineOptions().addAll(paths);
        optons.color(getWalkColor()).width(getLineWidth()).setDottedLine(true);
        addPolyline(optons);
    }

    /**
     * Draws three polylines over the same points. The first uses colour cusS at the base width,
     * the second uses cusF at 8 less, and the third is 2 wider with the navi_path.png texture. For
     * example, a base width of 20 gives widths 20, 12 and 22. An empty list draws nothing.
     */
    private void drawRoutePolyline(List<DXLatLonPoint> allPath, int cusF, int cusS) {
        if (allPath.size() < 1) {
            return;
        }
        PolylineOptions polylineOptions = new PolylineOptions()
                .width(getLineWidth())
                .color(cusS)
                .lineJoinType(PolylineOptions.LineJoinType.LineJoinRound).addAll(com.evvavio.utlis.MapUtils.toLatLngList(allPath));
        PolylineOptions polylineOptions2 = new PolylineOptions()
                .width(getLineWidth() - 8)
                .color(cusF)
                .lineJoinType(PolylineOptions.LineJoinType.LineJoinRound).addAll(com.evvavio.utlis.MapUtils.toLatLngList(allPath));

        BitmapDescriptor arDashred = com.evvavio.utlis.MapUtils.loadBitmapDescriptor("navi_path.png");
        PolylineOptions polylineOptions1 = new PolylineOptions().
                width(getLineWidth() + 2).setCustomTexture(arDashred)
                .lineJoinType(PolylineOptions.LineJoinType.LineJoinRound).addAll(com.evvavio.utlis.MapUtils.toLatLngList(allPath));
        // Added in this order, so the narrower inner line is added after the outer one and the
        // textured line last.
        addPolyline(polylineOptions);
        addPolyline(polylineOptions2);
        addPolyline(polylineOptions1);
    }

    /**
     * Two-point dotted line in the walk colour; used for gaps and for the final leg to the
     * destination.
     */
    private void drawDottedSegment(LatLng start, LatLng end) {
        List<LatLng> paths =new ArrayList<>();
        paths.add(start);
        paths.add(end);
        PolylineOptions optons = new PolylineOptions().addAll(paths);
        optons.color(getWalkColor()).width(getLineWidth()).setDottedLine(true);
        addPolyline(optons);
    }

    /**
     * 绘制公交终点与下一段地铁起点之间的连接线
     */
    private void drawExitLink(BusLine preTransit, BusLine nextTransit) {
        // Joins a bus leg's last point to the next leg's subway origin station, only when they
        // differ.
        LatLonPoint last = getLastBusPoint(preTransit);
        LatLonPoint next = nextTransit.getSubwayDetail().getOrigin().getPoint();
        if (!last.equals(next)) {
            drawSegment(last, next);
        }

    }

    /**
     * 绘制两个公交无步行段连接
     */
    private void drawDistantLink(BusLine preTransit, BusLine nextTransit) {
        // Draws a solid bus-colour line only when the next point's latitude or longitude exceeds
        // the last one's by more than 0.0001 degrees. For example, last (30.0000, 120.0000) and
        // next (30.0002, 120.0000) differ by 0.0002 in latitude, so the line is drawn.
        LatLng last = com.evvavio.utlis.MapUtils.toLatLng(getLastBusPoint(preTransit));
        LatLng next = com.evvavio.utlis.MapUtils.toLatLng(getFirstBusPoint(nextTransit));
        // 判断起点和终点是否足够近，如果两者足够近，则不画直线
        if (next.latitude - last.latitude > 0.0001
                || next.longitude - last.longitude > 0.0001)
            drawLine(last, next);
    }

    /**
     * 绘制公交间没有的步行段间的连接线
     */
    private void drawUnequalLink(BusLine preBusLine, BusLine nextBusLine) {
        // Solid bus-colour line between two consecutive bus segments whenever their end and start
        // points are not equal.
        LatLng last = com.evvavio.utlis.MapUtils.toLatLng(getLastBusPoint(preBusLine));
        LatLng next = com.evvavio.utlis.MapUtils.toLatLng(getFirstBusPoint(nextBusLine));
        if (!last.equals(next)) {
            drawLine(last, next);
        }
    }

    /**
     * 绘制地铁终点与下一段步行起点之间的连接线
     */
    private void drawBusJoin(BusLine preBusLine, BusLine nextBusLine) {
        // Joins a subway leg's destination station to the first walk point of the next leg.
        LatLonPoint last = preBusLine.getSubwayDetail().getDestination().getPoint();
        LatLonPoint next = getFirstPoint(nextBusLine);
        if (!last.equals(next)) {
            drawSegment(last, next);
        }
    }

    /**
     * 绘制公交终点与下一段步行起点之间的连接线
     */
    private void drawEndLink(BusLine preBusLine, BusLine nextBusLine) {
        // Joins a bus leg's last point to the first walk point of the next leg.
        LatLonPoint last = getLastBusPoint(preBusLine);
        LatLonPoint next = getFirstPoint(nextBusLine);
        if (!last.equals(next)) {
            drawSegment(last, next);
        }

    }

    /**
     * 绘制相邻两个地铁段路径连接线
     */
    private void drawJoinLine(BusLine preTransit, BusLine nextTransit) {
        // Joins one subway leg's destination station to the next subway leg's origin station.
        LatLonPoint last = preTransit.getSubwayDetail().getDestination().getPoint();
        LatLonPoint next = nextTransit.getSubwayDetail().getOrigin().getPoint();
        if (!last.equals(next)) {
            drawSegment(last, next);
        }

    }

    /**
     * 绘制交通段导航路径
     */
    private void drawBusPath(RouteStep busPath) {
        List<DXLatLonPoint> points = busPath.getPoints();
        // The step's type and turnType ints are passed as the inner and outer colours of the
        // layered polyline.
        drawRoutePolyline(points, busPath.type, busPath.turnType);
    }

    /**
     * 绘制地铁路段导航信息
     */
    private void drawSubwayPath(RouteDetail detail) {
       // The path runs origin, then every waypoint, then destination; for example, two waypoints
       // give a four-point line in the driving colour.
       List<LatLng> pathPoint = new ArrayList<LatLng>();
       List<RouteLocation> allPath=new ArrayList<RouteLocation>();
       allPath.add(detail.getOrigin());
       allPath.addAll(detail.getWaypoints());
       allPath.add(detail.getDestination());
       for(int i = 0;i<allPath.size();i++){
           pathPoint.add(com.evvavio.utlis.MapUtils.toLatLng(allPath.get(i).getPoint()));
        }
        drawSolidLine(pathPoint);
    }


    /**
     * 在公交的起点添加站点图标，气泡显示乘车的线路及经过的站数
     */
    private void addBusStopMarker(RouteStep busPath) {
        // Marker at the bus start node, titled with the step instruction, with a snippet naming
        // both end stops and a stop count.
        LatLng position = com.evvavio.utlis.MapUtils.toLatLng(busPath
                .getStartNode().getPoint());
        String instruction = busPath.getInstruction();
        String snippet = buildBusSnippet(busPath);
        addMarker(new MarkerOptions()
                .position(position)
                .title(instruction)
                .snippet(snippet)
                .anchor(0.5f, 0.5f)
                .visible(markersVisible)
                .icon(createBusIcon()));

    }


    /**
     * 在地铁的起点和终点添加站点图标，气泡显示上车和下车的站名
     */
    private void addSubwayMarkers(RouteDetail subwayDetail) {
        // Adds a boarding marker at the origin and an alighting marker at the destination; both
        // use the destination name as the snippet.
        LatLng startPosition = com.evvavio.utlis.MapUtils.toLatLng(subwayDetail.getOrigin().getPoint());
        String startInstruction = subwayDetail.getOrigin().getName()+"上车";
        String startSnippet = subwayDetail.getDestinationName();
        addMarker(new MarkerOptions()
                .position(startPosition)
                .title(startInstruction)
                .snippet(startSnippet)
                .anchor(0.5f, 0.5f)
                .visible(markersVisible)
                .icon(createBusIcon()));

        LatLng endPosition = com.evvavio.utlis.MapUtils.toLatLng(subwayDetail.getDestination().getPoint());
        String endInstruction = subwayDetail.getDestination().getName()+"下车";
        String endSnippet = subwayDetail.getDestinationName();
        addMarker(new MarkerOptions()
                .position(endPosition)
                .title(endInstruction)
                .snippet(endSnippet)
                .anchor(0.5f, 0.5f)
                .visible(markersVisible)
                .icon(createBusIcon()));
    }

    /**
     * Taxi-start marker titled with the taxi name plus "打车", with a fixed snippet and the icon
     * from createSubwayIcon().
     */
    private void addTaxiMarker(PlainRouteSummary taxi) {
        LatLng start = com.evvavio.utlis.MapUtils.toLatLng(taxi.getStart());
        String instruction = taxi.getName()+"打车";
        addMarker(new MarkerOptions()
                .position(start)
                .title(instruction)
                .snippet("到终点")
                .anchor(0.5f, 0.5f)
                .visible(markersVisible)
                .icon(createSubwayIcon()));

    }

    /**
     * Straight two-point line from taxi start to taxi end in the bus colour.
     */
    private void drawTaxiLine(PlainRouteSummary taxi) {
        PolylineOptions options = new PolylineOptions()
                .width(getLineWidth())
                .color(getBusColor())
                .add(com.evvavio.utlis.MapUtils.toLatLng(taxi.getStart()))
                .add(com.evvavio.utlis.MapUtils.toLatLng(taxi.getEnd()));
        addPolyline(options);
    }


    /**
     * Solid line through all points in the driving colour.
     */
    private void drawSolidLine(List<LatLng> paths) {
        PolylineOptions options = new PolylineOptions().addAll(paths);
        options.color(getDrivingColor()).width(getLineWidth());
        addPolyline(options);

    }

    /**
     * Float concatenation keeps the decimal part: steps of 120.5 and 80 give "步行200.5米", and whole
     * sums show ".0", as in "步行200.0米".
     */
    private String buildWalkSnippet(List<RouteSegment> steps) {
        float sumDist = 0;
        for (RouteSegment step : steps) {
            sumDist += step.getDistance();
        }
        return "步行" + sumDist + "米";
    }

    /**
     * The stop count is getPriority() + 1; for example, a priority of 4 gives "经过5站".
     */
    private String buildBusSnippet(RouteStep seg) {
        return "(" + seg.getStartNode().getName() + "-->"
                + seg.getEndNode().getName() + ") " + "经过" + (seg.getPriority() + 1) + "站";
    }

    @Override
    public void update() {
        try {
            List<BusLine> transits = route.getBusLines();
            for (int i = 0; i < transits.size(); i++) {
                BusLine transit = transits.get(i);
                // Both parts must exist and the walk must have steps, because getLastPoint() and
                // getFirstBusPoint() index into them.
                if (transit.getWalkSummary() != null
                        && transit.getWalkSummary().getSteps().size()>0
                        && transit.getBusSegment() != null) {
                    drawStepConnector(transit);
                }
                // Connectors exist only between adjacent legs, so the last leg gets none here.
                // Each check below is independent, so more than one can fire for the same pair.
                if (i < transits.size() - 1) {
                    BusLine nextTransit = transits.get(i + 1);

                    if (transit.getBusSegment() != null
                            && nextTransit.getWalkSummary() != null && nextTransit.getWalkSummary().getSteps().size()>0) {
                        drawEndLink(transit, nextTransit);
                    }

                    if (transit.getBusSegment() != null && nextTransit.getWalkSummary() == null
                            && nextTransit.getBusSegment() != null) {
                        drawUnequalLink(transit, nextTransit);
                    }


                    // Same condition as the previous check, so for a bus leg followed directly by
                    // another bus leg both drawUnequalLink() and this run.
                    if (transit.getBusSegment() != null && nextTransit.getWalkSummary() == null
                            && nextTransit.getBusSegment() != null) {
                        drawDistantLink(transit, nextTransit);
                    }
                    if (transit.getBusSegment() != null
                            && nextTransit.getSubwayDetail() != null) {
                        drawExitLink(transit, nextTransit);
                    }

                    if (nextTransit.getWalkSummary() != null
                            && nextTransit.getWalkSummary().getSteps().size()>0
                            && transit.getSubwayDetail() != null) {
                        drawBusJoin(transit, nextTransit);
                    }

                    if (nextTransit.getSubwayDetail() != null
                            && transit.getSubwayDetail() != null) {
                        drawJoinLine(transit, nextTransit);
                    }

                    // 绘制地铁和打车间的连接
                    if (transit.getSubwayDetail() != null
                            && nextTransit.getTaxiSummary() != null) {
                        drawConnector(transit, nextTransit);
                    }
                }
                // A leg with no walk steps and no bus, subway or taxi part gets a dotted line from
                // lastPoint to the route destination.
                if (transit.getWalkSummary() != null
                        && transit.getWalkSummary().getSteps().size()>0) {
                    drawWalkSteps(transit);
                }else if(transit.getBusSegment()==null && transit.getSubwayDetail() == null
                        && transit.getTaxiSummary()==null){
                    drawDottedSegment(lastPoint, endPoint);
                }

                //  画公交路径
                if (transit.getBusSegment() != null) {
                    RouteStep busPath = transit.getBusSegment();
                    drawBusPath(busPath);
                    addBusStopMarker(busPath);
                        // On the final leg, the bus path's last point is joined to the route
                        // destination with a dotted line.
                        if (i == transits.size() - 1) {
                            LatLng lastLeg =com.evvavio.utlis.MapUtils.toLatLng(getLastBusPoint(transit));
                            drawDottedSegment(lastLeg, endPoint);
                        }
                }

                if (transit.getSubwayDetail() != null) {
                    drawSubwayPath(transit.getSubwayDetail());
                    addSubwayMarkers(transit.getSubwayDetail());
                    // Same closing line for a final subway leg, starting from its destination
                    // station.
                    if (i == transits.size() - 1) {
                        LatLng lastLeg =com.evvavio.utlis.MapUtils.toLatLng(transit.getSubwayDetail().getDestination().getPoint());
                        drawDottedSegment(lastLeg, endPoint);
                    }
                }

                if (transit.getTaxiSummary() != null) {
                    PlainRouteSummary taxi = transit.getTaxiSummary();
                    drawTaxiLine(taxi);
                    addTaxiMarker(taxi);
                }
            }
            // Start and end markers are added after every leg has been drawn.
            addStartEndMarkers();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 移动到下一段导航路径，如果已经是最后一段则提示导航结束
     */
    @Override
    public void advanceSegment() {
        if (segments.size() == 0)
            return;
        segmentIndex++;
        if (segmentIndex < segments.size()) {
            currentSegment = segments.get(segmentIndex);
            // 通知外面下一段提示语
            if (callback != null) {
                // The new tip is sent before matching starts on the new segment.
                callback.onTipChanged(currentSegment.tip);
            }
            currentSegment.startMatching();
        } else { // 到达终点
            if (callback != null) {
                // 通知外面已经到达目的地，导航结束
                callback.onTipChanged("到达目的地，导航结束");
                callback.onNavigationEnd();
            }
            currentSegment = null;
        }
    }

    public void drawLine(LatLng start, LatLng end) {
        // The later width(getLineWidth()) in the chain replaces width(3), so the line uses the
        // standard width.
        addPolyline(new PolylineOptions().add(start, end).width(3).color(getBusColor()).width(getLineWidth()));
    }


    /**
     * Positions are forwarded to the callback only when one is set.
     */
    @Override
    public void onLocationChanged(GeoPoint3 pos) {
        if (callback != null)
            callback.onLocationChanged(pos);
    }

    /**
     * Rebuilds segments, reports that navigation has started when bit 0 of the inherited
     * pointFlags is set, then starts matching the segment at segmentIndex. segmentIndex is not
     * reset here, so reset() returns it to the first segment.
     */
    public void setCallback(NaviCallback callback) {
        this.callback = callback;
        recycleBitmaps();
        if((pointFlags & 1)!=0){
            // 通知外面，已经开始了导航
            MapViewController.getInstance().getViewListener().onPageTitleChanged("开始为您导航");
        }
        if (segments.size() > 0) {
            currentSegment = segments.get(segmentIndex);
            // 通知外面下一段提示语
            if (callback != null)
                callback.onTipChanged(currentSegment.tip);
            currentSegment.startMatching();
        }
    }

    // 寻找附近300米内的导航节点
    public  NaviEvent findNearNode(GeoPoint3 location){
        NaviEvent near = null;
        RouteStep routeSegment3=route.busLines.get(0).busSegment;
        if (routeSegment3 == null) {
            return near;
        }
        for(int i =0;i<routeSegment3.subSteps.size();i++){
            NaviEvent second = routeSegment3.subSteps.get(i);
            // GeoMath.greatCircleDistance takes longitude before latitude for both points,
            // matching the argument order here.
            double distance = GeoMath.greatCircleDistance(second.location.getLongitude(),second.location.getLatitude(),location.getLongitude(),location.getLatitude());
            if(distance < 300){
                near=second;
                break;
            }
        }
        return  near;
    }


    // 寻找已经走过的目标节点
    public NaviEvent findNode(NaviEvent node){
        // Only the first leg's bus segment is searched. With more than two subSteps, the final
        // subStep is returned only if node's id matches one of the last two entries; otherwise the
        // result is null. For example, with 5 subSteps a match at index 3 leaves 2 and returns
        // index 4, while a match at index 2 leaves 3 and the search ends with null. With two or
        // fewer, the final subStep is returned directly.
        RouteStep routeSegment3=route.busLines.get(0).busSegment;
        if(routeSegment3.subSteps.size()>2){
            for(int i =0;i<routeSegment3.subSteps.size();i++){
                NaviEvent second = routeSegment3.subSteps.get(i);
                if(node.id.equals(second.id)){
                    int   remainingNodes = routeSegment3.subSteps.size() - i;
                    if(remainingNodes<=2){
                        return  routeSegment3.subSteps.get(routeSegment3.subSteps.size()-1);
                    }
                }
            }
            return null;
        }else{
            return  routeSegment3.subSteps.get(routeSegment3.subSteps.size()-1);
        }

    }

    public void recycleBitmaps() {
        // Rebuilds segments from scratch, so repeated calls do not duplicate entries. Each walk
        // step, bus segment and subway detail becomes one WalkSegmentOverlay with a 20x20 icon.
        // Taxi legs add nothing.
        segments.clear();
        List<BusLine> transits = route.getBusLines();
        for (int i = 0; i < transits.size(); i++) {
            BusLine transit = transits.get(i);
            // 步行段可能有多截
            if (transit.getWalkSummary() != null) {
                RouteSummary walk = transit.getWalkSummary();
                for(int j=0;j<walk.getSteps().size();j++) {
                    RouteSegment step=walk.getSteps().get(j);
                    ArrayList<LatLng> points = com.evvavio.utlis.MapUtils.toLatLngList(step.getPoints());
                    // A walk segment's tip is its road name.
                    String tip = step.getRoadName();
                    // 创建WalkSegmentOverlay对象
                    WalkSegmentOverlay overlay = new WalkSegmentOverlay(
                            points, tip, BitmapManager.getInstance().getResizedBitmap("by_walk_2x.png", 20, 20), this,aMap);
                    segments.add(overlay);
                }
            }
            // 公交段
            if (transit.getBusSegment() != null) {
                RouteStep bus = transit.getBusSegment();
                ArrayList<LatLng> points = com.evvavio.utlis.MapUtils.toLatLngList(bus.getPoints());
                String tip1=bus.getInstruction();
                // Text from the first "(" onward is dropped from the instruction before the tip is
                // built; an instruction without "(" is used whole.
                int index = tip1.indexOf("(");
                if (index >= 0) {
                    tip1 = tip1.substring(0, index);
                }
                String tip=  "乘坐"+tip1+"，"+"从"+bus.getStartNode().getName() +"上车，到"+bus.getEndNode().getName()+"下车";
                // 创建WalkSegmentOverlay对象
                WalkSegmentOverlay overlay = new WalkSegmentOverlay(
                        points, tip, BitmapManager.getInstance().getResizedBitmap("by_bus_2x.png", 20, 20), this,aMap);
                segments.add(overlay);
            }
            // 地铁段
            if (transit.getSubwayDetail() != null) {
                // Same origin, waypoints, destination order as drawSubwayPath(); subway segments
                // get an empty tip.
                List<LatLng> pathPoint = new ArrayList<LatLng>();
                List<RouteLocation> allPath=new ArrayList<RouteLocation>();
                allPath.add(transit.getSubwayDetail().getOrigin());
                allPath.addAll(transit.getSubwayDetail().getWaypoints());
                allPath.add(transit.getSubwayDetail().getDestination());
                for(int j = 0;j<allPath.size();j++) {
                    pathPoint.add(com.evvavio.utlis.MapUtils.toLatLng(allPath.get(j).getPoint()));
                }
                WalkSegmentOverlay overlay = new WalkSegmentOverlay(
                        pathPoint, "", BitmapManager.getInstance().getResizedBitmap("by_subway_2x.png", 20, 20), this,aMap);
                segments.add(overlay);
            }
        }
    }

    /**
     * Builds the JSON route only from bus segments; walk, subway and taxi parts contribute
     * nothing. For example, bus segments with 3 and 2 points give 5 geometry entries, with start
     * taken from the first point of the first and end from the last point of the second. With no
     * bus segments, geometry is "[]" and start and end stay 0.
     */
    public void startMatching() {
        // 1. 构造json请求参数
        List<BusLine> transits = route.getBusLines();
        int pointSize = 0;
        double stratLatitude = 0, startLongitude = 0, endLatitude = 0, endLongitude = 0;
        String geometry = "[";
        for (int i = 0; i < transits.size(); i++) {

            RouteStep bus = transits.get(i).getBusSegment();
            if (bus != null) {
                List<DXLatLonPoint> allPath = bus.getPoints();
                pointSize = allPath.size();
                // Any bus segment with fewer than two points aborts the whole request, so no route
                // match is started.
                if(pointSize<2) return;
                // Start comes from the first bus segment; each bus segment overwrites end, so end
                // comes from the last. Points of every bus segment are appended to geometry.
                if (geometry.equals("[")) {
                    startLongitude = allPath.get(0).getLongitude();
                    stratLatitude = allPath.get(0).getLatitude();
                }
                endLongitude = allPath.get(pointSize - 1).getLongitude();
                endLatitude = allPath.get(pointSize - 1).getLatitude();
                // 拼接几何线
                for (int j = 0; j < allPath.size(); j++) {
                    // A comma precedes every entry except the very first across all segments, so
                    // the entries form one flat array.
                    if (!geometry.equals("[")) {
                        geometry += ",";
                    }
                    DXLatLonPoint p = allPath.get(j);
                    geometry += "{\"x\":" + p.getLongitude() + ",\"y\":" + p.getLatitude() + "}";
                }
            }
        }
        geometry += "]";

        // Only the end x/y, geometry and start x/y vary; every other field in this template is a
        // fixed literal, and x is longitude while y is latitude.
        String routeJson = "{\"route\":[{\"status\":\"0\",\"path\":{\"AStart_time\":0,\"proj_time\":1,\"end\":{\"dsp\":\"\",\"id\":\"\",\"id_ty\":3,\"time\":\"\",\"x\":";
        routeJson += endLongitude;
        routeJson += ",\"y\":";
        routeJson += endLatitude;
        routeJson += "},\"naviInfoList\":[{\"action\":\"0x04\",\"floor\":\"DX0001260100300001\",\"fn\":\"B3\",\"geometry\":";
        routeJson += geometry;
        routeJson += "}],";
        routeJson += "\"start\":{\"dsp\":\"\",\"id\":\"\",\"id_ty\":3,\"time\":\"\",\"x\":";
        routeJson += startLongitude;
        routeJson += ",\"y\":";
        routeJson += stratLatitude;
        routeJson += "}}}]}";

        // 启动路线匹配
        DXIntegratedLocationManager.getInstance().startRouteMatch(routeJson, 1);
    }

    public void stopMatching() {
        // Stops the whole-route match started by startMatching(); per-segment matching is stopped
        // through stopCurrentSegment() or reset().
        DXIntegratedLocationManager.getInstance().stopRouteMatch();
    }

    public void stopCurrentSegment() {// 停止当前段匹配
        // No-op when no segment is active; currentSegment and segmentIndex are kept, unlike
        // reset().
        if (currentSegment != null)
            currentSegment.stopMatching();
    }

    public void pauseCurrent() { // 暂停当前段
        // Delegates to the active segment; no-op when none is active.
        if (currentSegment != null)
            currentSegment.pauseCurrent();
    }

    public void resumeCurrent() {// 恢复当前段
        // Delegates to the active segment; no-op when none is active.
        if (currentSegment != null)
            currentSegment.resumeCurrent();
    }

    /**
     * 复位到导航最初状态
     */
    public void reset() {

        // The active segment's matching is stopped before it is dropped. After this,
        // advanceSegment() returns early until setCallback() rebuilds segments. The whole-route
        // match and the drawn overlays are left unchanged.
        if (currentSegment != null) {
            currentSegment.stopMatching();
            currentSegment = null;
        }
        segments.clear();
        segmentIndex = 0;
    }

}
