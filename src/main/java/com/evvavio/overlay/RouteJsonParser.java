/*
 * Turns route-planning JSON into the app's route model of options, legs, rides, steps and stops.
 * parseTransitRoute is the entry point: each transit option goes through parseTransitSegment,
 * which sends every segment by its "routetype" to a per-type builder. Each builder first fills the
 * shared fields through parseRouteBase, and some then parse "detail" into a bus, walk or indoor
 * path. Coordinates arrive as "lon,lat" strings, ';'-joined polylines or [lon, lat] arrays, and
 * are swapped into latitude-first DXLatLonPoint values. Every method is static and keeps no state;
 * the boolean helpers return false only when their input is null.
 */
package com.evvavio.overlay;

import android.graphics.Color;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.velsanix.foundation.utils.UiUtils;
import com.evvavio.maproute.path.DXIndoorWalkPath;
import com.evvavio.maproute.path.DXIndoorWalkStep;
import com.evvavio.maproute.path.DXWalkPath;
import com.evvavio.maproute.path.DXWalkStep;
import com.evvavio.utlis.DXLatLonPoint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 静态方法工具类：用于解析 JSON 路线数据
 */
public class RouteJsonParser {

    /**
     * Reads the "transits" array, or a single "transit" object when that array is absent, and
     * returns null only if both are missing. Each element becomes one RouteOption through
     * parseTransitSegment, so an empty "transits" array yields an empty but non-null list.
     */
    public static RouteOptionList parseTransitRoute(JSONObject json) {
        JSONArray transitsArray = json.optJSONArray("transits");

        RouteOptionList routeOptionList = new RouteOptionList();
        // 处理公交换乘
        if (transitsArray == null) {
            JSONObject transit = json.optJSONObject("transit");
            if (null == transit) return null;
            RouteOption transitSolution = parseTransitSegment(transit);
            if (null != transitSolution)
                routeOptionList.options.add(transitSolution);
        } else {
            for (int i = 0; i < transitsArray.length(); i++) {
                JSONObject transitPaths = transitsArray.optJSONObject(i);
                RouteOption transitSolution = parseTransitSegment(transitPaths);
                if (null != transitSolution)
                    routeOptionList.options.add(transitSolution);
            }
        }

        return routeOptionList;
    }

    /**
     * Expects "lon,lat" and swaps the order: "116.4,39.9" gives latitude 39.9 and longitude 116.4.
     * Fewer than two comma parts gives (0, 0), and a non-numeric part makes Double.parseDouble
     * throw NumberFormatException.
     */
    public static DXLatLonPoint parseLatLon(String latLonStr) {
        String[] lonLat = latLonStr.split(",");
        if (lonLat.length < 2) return new DXLatLonPoint(0, 0);
        return new DXLatLonPoint(Double.parseDouble(lonLat[1]),
                Double.parseDouble(lonLat[0]));
    }

    /**
     * Each element must be a [lon, lat] array; both values are read as strings, parsed, then
     * swapped to latitude first. A null array returns null rather than an empty list, which leaves
     * RoutePath.points null in parseRouteBase.
     */
    public static List<DXLatLonPoint> parseLatLonList(JSONArray latlons) {
        if (latlons == null) return null;
        List<DXLatLonPoint> laLoList = new ArrayList<>();
        for (int i = 0; i < latlons.length(); i++) {
            JSONArray latlon = latlons.optJSONArray(i);
            DXLatLonPoint pt = new DXLatLonPoint(
                    Double.parseDouble(latlon.optString(1)),
                    Double.parseDouble(latlon.optString(0)));
            laLoList.add(pt);
        }
        return laLoList;
    }

    /**
     * Splits the value under key on ';' into "lon,lat" pairs and converts each one with
     * parseLatLon, keeping their order.
     */
    public static List<DXLatLonPoint> parsePolylinePoints(JSONObject jo, String key) {
        List<DXLatLonPoint> points = new ArrayList<>();
        String polyline = jo.optString(key);
        String[] paths = polyline.split(";");
        if (paths.length > 0) {
            for (int n = 0; n < paths.length; n++) {
                points.add(parseLatLon(paths[n]));
            }
        }
        return points;
    }

    /**
     * Fills the fields shared by every leg type; each per-type builder calls it before adding its
     * own detail. Defaults are index -1, selected true when "auto" is missing or 1, and subtitle
     * "outdoor". The "startpoint" and "endpoint" objects must be present, because parseRoutePoint
     * reads from its argument without a null check.
     */
    public static void parseRouteBase(JSONObject segment, RoutePath base) {
        base.index = segment.optInt("routetype", -1);
        base.selected = segment.optInt("auto", 1) == 1;
        base.title = segment.optString("bdid", "");
        base.subtitle = segment.optString("view", "outdoor");
        base.mode = segment.optString("buttonText");
        base.start = parseRoutePoint(segment.optJSONObject("startpoint"));
        base.end = parseRoutePoint(segment.optJSONObject("endpoint"));
        base.points = parseLatLonList(segment.optJSONArray("lines"));
        base.color = segment.optString("startIcon", "");
        base.details = segment.optString("endIcon", "");
        base.tag = segment.optString("name", "");
    }

    /**
     * Appends one step per element to path.getSteps() without clearing it. The "floorId" value is
     * stored through setTurnDirection, and the first step's value also becomes the path's route
     * name.
     */
    public static boolean parseIndoorSteps(JSONArray steps, DXIndoorWalkPath path) {
        if (steps == null) return false;
        for (int i = 0; i < steps.length(); i++) {
            JSONObject stepData = steps.optJSONObject(i);
            DXIndoorWalkStep step = new DXIndoorWalkStep();
            step.setTurnDirection(stepData.optString("floorId", ""));
            step.setDuration(stepData.optInt("duration", 0));
            step.setDistance((float) stepData.optDouble("distance", 0));
            step.setPoints(parsePolylinePoints(stepData, "polyline"));
            if (i == 0) path.setRouteName(step.getTurnDirection());
            path.getSteps().add(step);
        }
        return true;
    }

    /**
     * Appends to the existing step list, so calling it twice on one path duplicates the steps.
     */
    public static boolean parseWalkSteps(JSONArray steps, DXWalkPath path) {
        if (steps == null) return false;
        for (int i = 0; i < steps.length(); i++) {
            JSONObject stepData = steps.optJSONObject(i);
            DXWalkStep step = new DXWalkStep();
            // 步行导航指令
            step.setInstruction(stepData.optString("instruction", ""));
            // 道路名
            step.setRoadName(stepData.optString("road", ""));
            // 步骤耗时
            step.setDuration(stepData.optInt("duration", 0));
            // 步骤距离
            step.setDistance((float) stepData.optDouble("distance", 0));
            // 步骤动作
            step.setFloorId(stepData.optString("action", ""));
            // 辅助动作
            step.setFloorName(stepData.optString("assistant_action", ""));
            // 步骤关键点
            step.setPoints(parsePolylinePoints(stepData, "polyline"));
            path.getSteps().add(step);
        }
        return true;
    }

    /**
     * Adds one BusLine per element even when the element is not an object. In that case
     * parseBusSegment returns false, but the empty BusLine is still appended, so busLines stays
     * aligned with the array indexes.
     */
    public static boolean parseBusSegments(JSONArray segments, TransitLine steps) {
        if (segments == null) return false;
        for (int i = 0; i < segments.length(); i++) {
            JSONObject segment = segments.optJSONObject(i);
            BusLine busLine = new BusLine();
            parseBusSegment(segment, busLine);
            steps.busLines.add(busLine);
        }
        return true;
    }

    /**
     * Every ride is appended to the same BusLine, so busSegment ends as the final ride. An empty
     * array leaves busSegment unchanged.
     */
    public static boolean parseBusLines(JSONArray navSegments, BusLine busLine) {
        if (navSegments == null) return false;
        for (int i = 0; i < navSegments.length(); i++) {
            JSONObject navSegment = navSegments.optJSONObject(i);
            RouteStep step = new RouteStep();

            // 公交车线路名称
            step.instruction = navSegment.optString("name", "");
            // 线路 ID
            step.roadName = navSegment.optString("id", "");
            // 公交车线路类型
            step.tip = navSegment.optString("type", "");

            // 本次公交乘坐所需时间
            step.time = navSegment.optInt("duration", 0);
            // 本次公交乘坐距离
            step.distance = (float) navSegment.optDouble("distance", 0);

            // 上车站点
            step.startNode = parseStop(navSegment.optJSONObject("departure_stop"));
            // 下车站点
            step.endNode = parseStop(navSegment.optJSONObject("arrival_stop"));

            // 线路颜色
            step.type = parseLineColor(navSegment);

            // 本次公交乘坐的路径点
            step.points = parsePolylinePoints(navSegment, "polyline");
            busLine.segments.add(step);
            busLine.busSegment = step;
        }
        return true;
    }

    /**
     * Appends startNode, then one stop per element, then endNode to subSteps, so two via stops add
     * four entries after any already there. Both nodes must be set first, and endNode must be
     * non-null because it is marked as the endpoint. A null array returns false before subSteps or
     * the endpoint flag is touched.
     */
    public static boolean parseViaStops(JSONArray navStops, RouteStep segment) {
        if (navStops == null) return false;
        segment.subSteps.add(segment.startNode);
        for (int i = 0; i < navStops.length(); i++) {
            JSONObject navStop = navStops.optJSONObject(i);
            BusLine stop = new BusLine();
            NaviEvent item = parseStop(navStop);
            segment.subSteps.add(item);
        }
        segment.subSteps.add(segment.endNode);

        segment.endNode.endpoint = true;

        return true;
    }

    /**
     * Uses the same key mapping as parseWalkSteps, but writes RouteSegment fields: "action" goes
     * to tip and "assistant_action" goes to note.
     */
    public static boolean parseWalkStepList(JSONArray steps, RouteSummary step) {
        List<RouteSegment> walkSteps = new ArrayList<>();
        if (steps == null) return false;
        for (int i = 0; i < steps.length(); i++) {
            JSONObject stepData = steps.optJSONObject(i);
            RouteSegment step_ = new RouteSegment();
            // 步行导航指令
            step_.instruction = stepData.optString("instruction", "");
            // 道路名
            step_.roadName = stepData.optString("road", "");
            // 步骤耗时
            step_.duration = stepData.optInt("duration", 0);
            // 步骤距离
            step_.distance = (float) stepData.optDouble("distance", 0);
            // 步骤动作
            step_.tip = stepData.optString("action", "");
            // 辅助动作
            step_.note = stepData.optString("assistant_action", "");
            // 步骤关键点
            step_.points = parsePolylinePoints(stepData, "polyline");
            step.steps.add(step_);
        }
        return true;
    }

    /**
     * Returns true even when "bus" is missing, which leaves the BusLine empty; only a null segment
     * gives false.
     */
    public static boolean parseBusSegment(JSONObject segment, BusLine line) {
        if (segment == null) return false;
        JSONObject bus = segment.optJSONObject("bus");
        if (bus != null) parseBusLines(bus.optJSONArray("buslines"), line);
        return true;
    }

    /**
     * path.busLine is replaced before any field is read, so a detail without "segments" still
     * leaves a new, empty TransitLine.
     */
    public static boolean parseBusDetail(JSONObject detail, BusPath path) {
        if (detail == null) return false;
        TransitLine busLine = new TransitLine();
        path.busLine = busLine;
        // 路线花费
        busLine.cost = (float) detail.optDouble("cost", 0);
        // 路线距离
        busLine.distance = (float) detail.optDouble("distance", 0);
        // 需要步行的距离
        busLine.walkDistance = (float) detail.optDouble("walking_distance", 0);
        // 路线所需时间
        busLine.duration = detail.optInt("duration", 0);

        JSONArray segments = detail.optJSONArray("segments");
        // 解析分段
        parseBusSegments(segments, busLine);
        // The result of parseBusSegments is ignored, so a missing "segments" array still reports
        // success.
        return true;
    }

    /**
     * origin and destination are "lon,lat" strings that default to "0,0", so a missing one becomes
     * (0, 0). Steps are appended to the existing list, and the result of parseWalkStepList is not
     * checked.
     */
    public static boolean parseWalkDetail(JSONObject detail, RouteSummary path) {
        if (detail == null) return false;
        // 步行导航起点
        path.start = parseLatLonField(detail, "origin");
        // 步行导航终点
        path.end = parseLatLonField(detail, "destination");
        // 整条路线的耗时
        path.duration = detail.optInt("duration", 0);
        // 整条路线的距离
        path.distance = (float) detail.optDouble("distance", 0);
        // 解析分步信息
        JSONArray steps = detail.optJSONArray("steps");
        parseWalkStepList(steps, path);
        return true;
    }

    /**
     * Replaces path.indoorPath before reading anything, so an earlier indoor path is discarded
     * even when "steps" is missing.
     */
    public static boolean parseIndoorDetail(JSONObject detail, IndoorWalkPath path) {
        if (detail == null) return false;
        DXIndoorWalkPath walkPath = new DXIndoorWalkPath();
        path.indoorPath = walkPath;
        walkPath.setBuildingId(detail.optString("bdid", ""));
        walkPath.setFloorId(detail.optString("level", ""));

        walkPath.setDistance((float) detail.optDouble("distance", 0));
        walkPath.setDuration(detail.optInt("duration", 0));

        JSONArray steps = detail.optJSONArray("steps");
        parseIndoorSteps(steps, walkPath);
        return true;
    }

    /**
     * Follows the same pattern as parseIndoorDetail: a fresh DXWalkPath replaces path.walkPath,
     * then the steps are appended to it.
     */
    public static boolean parseWalkPath(JSONObject detail, WalkNaviPath path) {
        if (detail == null) return false;

        DXWalkPath walkPath = new DXWalkPath();
        path.walkPath = walkPath;
        walkPath.setDistance((float) detail.optDouble("distance", 0));
        walkPath.setDuration(detail.optInt("duration", 0));

        JSONArray steps = detail.optJSONArray("steps");
        parseWalkSteps(steps, walkPath);
        return true;
    }

    /**
     * Builds one TransitLine holding one BusLine with a single ride. The ride reuses the block's
     * duration and distance. Colours are hex without '#' and default to ff00cc; Color.parseColor
     * throws IllegalArgumentException on a malformed value. via_stops is parsed after startNode
     * and endNode are set, because parseViaStops reads both.
     */
    public static boolean parseBusBlock(JSONObject bus, BusPath path) {
        if (bus == null) return false;

        TransitLine line = new TransitLine();
        path.busLine = line;
        line.cost = (float) bus.optDouble("cost", 0);
        line.distance = (float) bus.optDouble("distance", 0);
        line.duration = bus.optInt("duration", 0);

        BusLine busLine = new BusLine();
        line.getBusLines().add(busLine);

        // Unlike parseBusLines, which reads "line_color" through parseLineColor, this ride takes
        // its colours from "lineColor" and "outlineColor" with '#' prepended, and stores the
        // outline colour in turnType.
        RouteStep step = new RouteStep();
        // 公交车线路名称
        step.instruction = bus.optString("name", "");
        // 线路 ID
        step.roadName = bus.optString("id", "");
        // 公交车线路类型
        step.tip = bus.optString("type", "");

        // 本次公交乘坐所需时间
        step.time = bus.optInt("duration", 0);
        // 本次公交乘坐距离
        step.distance = (float) bus.optDouble("distance", 0);

        // 上车站点
        step.startNode = parseStop(bus.optJSONObject("departure_stop"));
        // 下车站点
        step.endNode = parseStop(bus.optJSONObject("arrival_stop"));

        // 线路颜色
        int color = Color.parseColor("#" + bus.optString("lineColor","ff00cc"));
        step.type = color;

        // 线路描边颜色
        step.turnType = Color.parseColor("#" + bus.optString("outlineColor","ff00cc"));

        // 本次公交乘坐的路径点
        step.points = parsePolylinePoints(bus, "polyline");
        // 子节点信息
        parseViaStops(bus.optJSONArray("via_stops"), step);

        busLine.segments.add(step);
        busLine.busSegment = step;

        return true;
    }

    /**
     * Handles routetype 0 by building a NaviPath with only the shared fields; nothing under
     * "detail" is read.
     */
    public static RoutePath parseWalkSegment(JSONObject segment) {
        NaviPath path = new NaviPath();
        parseRouteBase(segment, path);
        return path;
    }

    /**
     * Handles routetype 1 by parsing "detail" as a single ride with parseBusBlock; when "detail"
     * is missing, the BusPath keeps only the shared fields.
     */
    public static RoutePath parseBusSegmentRoute(JSONObject segment) {
        BusPath path = new BusPath();
        parseRouteBase(segment, path);
        JSONObject osmDetail = segment.optJSONObject("detail");
        parseBusBlock(osmDetail, path);
        return path;
    }

    /**
     * Handles routetype 2 by building a WalkNaviPath and parsing "detail" with parseWalkPath.
     */
    public static RoutePath parseSubwaySegment(JSONObject segment) {
        WalkNaviPath path = new WalkNaviPath();
        parseRouteBase(segment, path);
        parseWalkPath(segment.optJSONObject("detail"), path);
        return path;
    }

    /**
     * Handles routetype 3. When "detail" is missing, parseIndoorDetail leaves indoorPath
     * unchanged, so the null guard creates one before the floor id is set. The segment-level
     * "level" is applied last and overrides any "level" read from the detail.
     */
    public static RoutePath parseIndoorSegment(JSONObject segment) {
        IndoorWalkPath path = new IndoorWalkPath();
        parseRouteBase(segment, path);
        parseIndoorDetail(segment.optJSONObject("detail"), path);
        if (path.indoorPath == null) path.indoorPath = new DXIndoorWalkPath();
        path.indoorPath.setFloorId(segment.optString("level",""));
        return path;
    }

    /**
     * Handles routetype 4 by building a NaviBusPath with only the shared fields.
     */
    public static RoutePath parseFootSegment(JSONObject segment) {
        NaviBusPath path = new NaviBusPath();
        parseRouteBase(segment, path);
        return path;
    }

    /**
     * Handles routetype 5 with the same parseBusBlock used for bus legs, which works because
     * SubwayPath is a BusPath.
     */
    public static RoutePath parseRailSegment(JSONObject segment) {
        SubwayPath path = new SubwayPath();
        parseRouteBase(segment, path);
        parseBusBlock(segment.optJSONObject("detail"), path);
        return path;
    }

    /**
     * Handles routetype 6 with a plain RoutePath holding only the shared fields.
     */
    public static RoutePath parseTaxiSegment(JSONObject segment) {
        RoutePath path = new RoutePath();
        parseRouteBase(segment, path);
        return path;
    }

    // 首段置 1，末段置 2
    private static int segmentFlags(int index, int total) {
        // For three segments the flags are 1, 0, 2; a single segment is both first and last and
        // gets 3.
        int flags = 0;
        if (index == 0) flags |= 1;
        if (index == total - 1) flags |= 2;
        return flags;
    }

    /**
     * Copies the option's summary values and keeps the raw JSON in extra, then builds one leg per
     * element of "segments" from its "routetype" (0 to 6). Other routetype values are skipped. The
     * "segments" array must be present, because its length is read without a null check.
     */
    public static RouteOption parseTransitSegment(JSONObject routes) {
        RouteOption routeBranch = new RouteOption();
        routeBranch.cost = (float) routes.optDouble("cost", 0);
        routeBranch.score = (float) routes.optDouble("distance", 0);
        routeBranch.walkDistance = (float) routes.optDouble("walking_distance", 0);
        routeBranch.duration = routes.optInt("duration", 0);
        routeBranch.transfers = routes.optInt("via_num", 0);
        routeBranch.title = routes.optString("label", "");
        routeBranch.iconName = routes.optString("labelIcon", "icon-fast");
        routeBranch.summary = routes.optString("firstStopId", "");
        routeBranch.tag = routes.optString("tipMessage", "");
        routeBranch.footer = routes.optString("caution", "");
        routeBranch.extra = routes;

        int stepCount = 0;
        JSONArray segments = routes.optJSONArray("segments");
        for (int i = 0; i < segments.length(); i++) {
            JSONObject segment = segments.optJSONObject(i);
            RoutePath legPath = null;
            int leg = segment.optInt("routetype", -1);
            if (leg == 0) {
                legPath = parseWalkSegment(segment);
            } else if (leg == 1) {
                legPath = parseBusSegmentRoute(segment);
            } else if (leg == 2) {
                legPath = parseSubwaySegment(segment);
            } else if (leg == 3) {
                legPath = parseIndoorSegment(segment);
            } else if (leg == 4) {
                legPath = parseFootSegment(segment);
            } else if (leg == 5) {
                legPath = parseRailSegment(segment);
            } else if (leg == 6) {
                legPath = parseTaxiSegment(segment);
            }
            // stepCount counts only kept legs, but the flags use the raw index i. So if the last
            // segment has an unknown type, no kept leg carries flag 2.
            if (legPath != null) {
                legPath.stepCount = stepCount;
                legPath.flags = segmentFlags(i, segments.length());
                routeBranch.addPath(legPath);
                stepCount++;
            }
        }

        return routeBranch;
    }

    /**
     * Works like parseLatLon but reads the string from a field that defaults to "0,0", so a
     * missing field gives (0, 0).
     */
    public static DXLatLonPoint parseLatLonField(JSONObject jo, String field) {
        String latslons = jo.optString(field, "0,0");
        String[] latLon = latslons.split(",");
        if (latLon.length < 2) return new DXLatLonPoint(0, 0);
        return new DXLatLonPoint(Double.parseDouble(latLon[1]),
                Double.parseDouble(latLon[0]));
    }

    private static LatLonPoint toLatLonPoint(NaviLatLng p) {
        return new LatLonPoint(p.getLatitude(), p.getLongitude());
    }

    /**
     * Converts each NaviLatLng to a LatLonPoint with the same latitude and longitude, keeping list
     * order.
     */
    private static List<LatLonPoint> toLatLonPoints(List<NaviLatLng> pts) {
        List<LatLonPoint> result = new ArrayList<>();
        for (int i = 0; i < pts.size(); i++) result.add(toLatLonPoint(pts.get(i)));
        return result;
    }

    /**
     * Returns null for a null path; otherwise returns a new WalkNaviPath whose fullPath holds the
     * given AMapNaviPath.
     */
    public static WalkNaviPath wrapWalkPath(AMapNaviPath path) {
        WalkNaviPath walkPath = null;
        if (path != null) {
            walkPath = new WalkNaviPath();
            walkPath.fullPath = path;
        }
        return walkPath;
    }

    /**
     * Works like wrapWalkPath, but stores the path in the naviPath field of a new NaviPath.
     */
    public static NaviPath wrapTransitPath(AMapNaviPath path) {
        NaviPath walkPath = null;
        if (path != null) {
            walkPath = new NaviPath();
            walkPath.naviPath = path;
        }
        return walkPath;
    }

    /**
     * Reads "lat" and "lon" as separate numbers, unlike the "lon,lat" strings used elsewhere.
     * Missing coordinates become 0 and a missing "idtype" becomes 3; jo must not be null.
     */
    public static RoutePoint parseRoutePoint(JSONObject jo) {
        RoutePoint point = new RoutePoint();
        double lon = jo.optDouble("lon", 0);
        double lat = jo.optDouble("lat", 0);
        point.point = new DXLatLonPoint(lat, lon);
        point.floorId = jo.optString("floorId", "");
        point.id = jo.optString("targetId", "");
        point.idType = jo.optInt("idtype", 3);
        point.name = jo.optString("name", "");
        return point;
    }

    /**
     * Name and id default to empty strings, and "location" is a "lon,lat" string read through
     * parseLatLonField; navStop must not be null.
     */
    public static NaviEvent parseStop(JSONObject navStop) {
        NaviEvent stop = new NaviEvent();
        stop.name = navStop.optString("name", "");
        stop.id = navStop.optString("id", "");
        stop.location = parseLatLonField(navStop, "location");
        return stop;
    }

    /**
     * Passes "line_color" to Color.parseColor unchanged, so it must already be '#'-prefixed hex or
     * a colour name Color.parseColor accepts. A malformed value throws IllegalArgumentException,
     * and a missing key falls back to UiUtils.primaryColorHex.
     */
    public static int parseLineColor(JSONObject jo) {
        String color = jo.optString("line_color", UiUtils.primaryColorHex);
        int lineColor = Color.parseColor(color);
        return lineColor;
    }
}
