// Stand-in for the map services of the map screens (MapConfig searchUrl, transferSearchUrl and
// routeService, MapConfigManager serverUrl, poiDetailUrl and buildingListUrl), which cannot be
// reached from here; a small working replacement written from what the app sends. This file: the
// route service of model.RouteService (read by overlay.RouteJsonParser).
package server.map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Routes between the requested start and end over the data set. An end with id type 3 in a known
 * building is indoors on its floor; any other end is outdoors. Indoor legs (route type 3) go
 * straight on a floor and change floors at a lift; between a building and the street they pass the
 * exit that makes the whole way shortest. Outdoors the trip mode decides: walk (2), drive (0), taxi
 * (4) and AB (6) go straight from end to end (the app's navigation engine works out the way);
 * subway (5) and bus (1) walk to the nearest station, ride the lines of that kind (changing lines
 * at most once) and walk on from the station nearest the end; a station that is a building of the
 * map is boarded from its metro entrance. Indoor (3) needs both ends in one building.
 */
final class RouteApi {

    private static final int DRIVE = 0, BUS = 1, WALK = 2, INDOOR = 3, TAXI = 4, SUBWAY = 5;
    /** Driving speed in metres per second (40 km/h, as the navigation engine drives). */
    private static final double DRIVE_SPEED = 40 / 3.6;
    /** Seconds a change of floor takes in a lift. */
    private static final int FLOOR_CHANGE = 30;

    private final CityData city;

    RouteApi(CityData city) {
        this.city = city;
    }

    /** One end of a leg: a point, indoors when bdid is set (on floorId). */
    private static final class End {
        double lon;
        double lat;
        String floorId = "";
        String bdid = "";
        String targetId = "";
        int idtype;
        String name;

        End(double lon, double lat, String name, int idtype) {
            this.lon = lon;
            this.lat = lat;
            this.name = name;
            this.idtype = idtype;
        }

        boolean indoor() {
            return !bdid.isEmpty();
        }

        /** The same point on the street side (an exit or entrance seen from outdoors). */
        End outside(int mode) {
            return new End(lon, lat, name, mode);
        }

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("lon", lon);
            o.addProperty("lat", lat);
            o.addProperty("floorId", floorId);
            o.addProperty("targetId", targetId);
            o.addProperty("idtype", idtype);
            o.addProperty("name", name);
            return o;
        }
    }

    /** A ride on one line from one of its stops to a later one. */
    private static final class Ride {
        final CityData.Line line;
        final int from;
        final int to;

        Ride(CityData.Line line, int from, int to) {
            this.line = line;
            this.from = from;
            this.to = to;
        }
    }

    /** A leg being built: its segment JSON and what the option adds up from it. */
    private static final class Leg {
        final JsonObject segment = new JsonObject();
        double distance;
        int duration;
        boolean onFoot;
    }

    /**
     * GET routeService + restype, startx, starty, startfloor, startbdid, startid, startidtype, the
     * same for stop, transittype, token (signed): {"code":0,"message":"","transits":[...]} or a
     * non-zero code with the reason.
     */
    Reply route(Req req) {
        int mode;
        End start;
        End stop;
        try {
            mode = Integer.parseInt(req.param("transittype"));
            start = end(req, "start", "起点");
            stop = end(req, "stop", "终点");
        } catch (NumberFormatException e) {
            return answer(1, "请求参数有误", null);
        }
        if (start.lon == 0 || start.lat == 0 || stop.lon == 0 || stop.lat == 0) {
            return answer(1, "缺少起点或终点", null);
        }
        List<List<Leg>> options = new ArrayList<>();
        if (start.indoor() && stop.indoor() && start.bdid.equals(stop.bdid)) {
            options.add(legs(indoor(start, stop)));
        } else if (mode == INDOOR) {
            return answer(1, "室内路线的起点和终点需在同一建筑内", null);
        } else if (mode == SUBWAY || mode == BUS) {
            String error = transit(start, stop, mode == SUBWAY ? "subway" : "bus", options);
            if (error != null) {
                return answer(1, error, null);
            }
        } else {
            List<Leg> legs = new ArrayList<>();
            End from = start;
            End to = stop;
            if (start.indoor()) {
                End exit = exit(start, stop);
                legs.add(indoor(start, exit));
                from = exit.outside(mode);
            }
            End entrance = null;
            if (stop.indoor()) {
                entrance = exit(stop, from);
                to = entrance.outside(mode);
            }
            legs.add(mode == WALK ? walk(from, to) : straight(mode, from, to));
            if (entrance != null) {
                legs.add(indoor(entrance, stop));
            }
            options.add(legs);
        }
        JsonArray transits = new JsonArray();
        for (List<Leg> legs : options) {
            transits.add(transit(legs, mode, options));
        }
        return answer(0, "", transits);
    }

    private static Reply answer(int code, String message, JsonArray transits) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (transits != null) {
            o.add("transits", transits);
        }
        return Reply.json(o.toString());
    }

    /** One end of the request: indoors when its id type is 3 and its building is known. */
    private End end(Req req, String prefix, String name) {
        End e = new End(Double.parseDouble(req.param(prefix + "x")), Double.parseDouble(req.param(prefix + "y")),
                name, Integer.parseInt(req.param(prefix + "idtype")));
        e.targetId = req.param(prefix + "id");
        CityData.Poi poi = city.poi(e.targetId);
        if (poi != null) {
            e.name = poi.text;
        }
        List<CityData.Poi> pois = city.indoor.get(req.param(prefix + "bdid"));
        if (e.idtype == INDOOR && pois != null && !pois.isEmpty()) {
            e.bdid = req.param(prefix + "bdid");
            e.floorId = req.param(prefix + "floor");
            if (e.floorId.isEmpty()) {
                // No floor given: the floor of the nearest place.
                e.floorId = pois.stream().min(Comparator.comparingDouble(p -> CityData.metres(e.lon, e.lat, p.lon, p.lat)))
                        .get().floorId;
            }
        }
        return e;
    }

    private static List<Leg> legs(Leg... legs) {
        return new ArrayList<>(List.of(legs));
    }

    /** An indoor place as an end of an indoor leg. */
    private static End at(CityData.Poi p) {
        End e = new End(p.lon, p.lat, p.text, INDOOR);
        e.floorId = p.floorId;
        e.bdid = p.bdid;
        e.targetId = p.poiId;
        return e;
    }

    /**
     * The indoor way from a to b in one building: straight on one floor, or to the lift that makes
     * it shortest, up or down, and on.
     */
    private List<End> indoorWay(End a, End b) {
        List<End> way = new ArrayList<>();
        way.add(a);
        if (!a.floorId.equals(b.floorId)) {
            CityData.Poi best = null;
            double shortest = Double.MAX_VALUE;
            for (CityData.Poi p : city.indoor.get(a.bdid)) {
                if (p.floorId.equals(a.floorId) && p.connects.contains(a.floorId) && p.connects.contains(b.floorId)) {
                    double d = CityData.metres(a.lon, a.lat, p.lon, p.lat) + CityData.metres(p.lon, p.lat, b.lon, b.lat);
                    if (d < shortest) {
                        shortest = d;
                        best = p;
                    }
                }
            }
            if (best != null) {
                End up = at(best);
                End off = at(best);
                off.floorId = b.floorId;
                way.add(up);
                way.add(off);
            }
        }
        way.add(b);
        return way;
    }

    private double length(List<End> way) {
        double d = 0;
        for (int i = 1; i < way.size(); i++) {
            d += CityData.metres(way.get(i - 1).lon, way.get(i - 1).lat, way.get(i).lon, way.get(i).lat);
        }
        return d;
    }

    /**
     * The building's exit (or, toward a metro station of the building, its metro entrance) on the
     * shortest way between the indoor end and the other end.
     */
    private End exit(End inside, End other) {
        CityData.Poi best = null;
        double shortest = Double.MAX_VALUE;
        for (CityData.Poi p : city.indoor.get(inside.bdid)) {
            if (!p.metroStop.isEmpty() && p.metroStop.equals(other.targetId)) {
                return at(p);
            }
            if (p.exit) {
                double d = length(indoorWay(inside, at(p))) + CityData.metres(p.lon, p.lat, other.lon, other.lat);
                if (d < shortest) {
                    shortest = d;
                    best = p;
                }
            }
        }
        return at(best);
    }

    /** Route type 3: {bdid, level, distance, duration, steps[{floorId, duration, distance, polyline}]}. */
    private Leg indoor(End a, End b) {
        List<End> way = indoorWay(a, b);
        JsonArray steps = new JsonArray();
        Leg leg = new Leg();
        leg.onFoot = true;
        int from = 0;
        for (int i = 1; i <= way.size(); i++) {
            // A step per floor: the points up to the lift, then from the lift on.
            if (i == way.size() || !way.get(i).floorId.equals(way.get(from).floorId)) {
                List<End> part = way.subList(from, i);
                double d = length(part);
                JsonObject step = new JsonObject();
                step.addProperty("floorId", way.get(from).floorId);
                step.addProperty("duration", seconds(d, CityData.WALK_SPEED));
                step.addProperty("distance", Math.round(d));
                step.addProperty("polyline", polyline(part));
                steps.add(step);
                leg.distance += d;
                leg.duration += seconds(d, CityData.WALK_SPEED) + (i < way.size() ? FLOOR_CHANGE : 0);
                from = i;
            }
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("bdid", a.bdid);
        detail.addProperty("level", a.floorId);
        detail.addProperty("distance", Math.round(leg.distance));
        detail.addProperty("duration", leg.duration);
        detail.add("steps", steps);
        base(leg, INDOOR, a, b, way, "室内步行");
        leg.segment.addProperty("bdid", a.bdid);
        leg.segment.addProperty("view", "indoor");
        leg.segment.addProperty("level", a.floorId);
        leg.segment.add("detail", detail);
        return leg;
    }

    /** Route type 2: {distance, duration, steps[{instruction, road, duration, distance, action, assistant_action, polyline}]}. */
    private Leg walk(End a, End b) {
        List<End> way = List.of(a, b);
        Leg leg = new Leg();
        leg.onFoot = true;
        leg.distance = length(way);
        leg.duration = seconds(leg.distance, CityData.WALK_SPEED);
        JsonObject step = new JsonObject();
        step.addProperty("instruction", "步行" + Math.round(leg.distance) + "米到达" + b.name);
        step.addProperty("road", "");
        step.addProperty("duration", leg.duration);
        step.addProperty("distance", Math.round(leg.distance));
        step.addProperty("action", "直行");
        step.addProperty("assistant_action", "到达" + b.name);
        step.addProperty("polyline", polyline(way));
        JsonArray steps = new JsonArray();
        steps.add(step);
        JsonObject detail = new JsonObject();
        detail.addProperty("distance", Math.round(leg.distance));
        detail.addProperty("duration", leg.duration);
        detail.add("steps", steps);
        base(leg, WALK, a, b, way, "步行");
        leg.segment.add("detail", detail);
        return leg;
    }

    /** Route types 0, 4 and 6: the two ends only. */
    private Leg straight(int mode, End a, End b) {
        List<End> way = List.of(a, b);
        Leg leg = new Leg();
        leg.distance = length(way);
        leg.duration = seconds(leg.distance, mode == DRIVE || mode == TAXI ? DRIVE_SPEED : CityData.WALK_SPEED);
        leg.onFoot = mode != DRIVE && mode != TAXI;
        base(leg, mode, a, b, way, mode == DRIVE ? "驾车" : mode == TAXI ? "打车" : "步行");
        return leg;
    }

    /**
     * Route type 5 (1 for a bus line): {name, id, type, duration, distance, departure_stop,
     * arrival_stop, lineColor, outlineColor, polyline, via_stops}.
     */
    private Leg ride(CityData.Line line, int from, int to, int mode) {
        List<End> way = new ArrayList<>();
        JsonArray via = new JsonArray();
        for (int i = from; i <= to; i++) {
            CityData.Station s = line.stops.get(i);
            way.add(new End(s.lon, s.lat, s.name, mode));
            if (i > from && i < to) {
                via.add(stop(s));
            }
        }
        Leg leg = new Leg();
        leg.distance = length(way);
        // Half a headway of waiting, then the run from stop to stop.
        leg.duration = line.headway / 2 + (to - from) * line.runSeconds;
        JsonObject detail = new JsonObject();
        detail.addProperty("name", line.name + "(" + line.toward() + "方向)");
        detail.addProperty("id", line.id);
        detail.addProperty("type", "subway".equals(line.type) ? "地铁线路" : "普通公交线路");
        detail.addProperty("duration", leg.duration);
        detail.addProperty("distance", Math.round(leg.distance));
        detail.add("departure_stop", stop(line.stops.get(from)));
        detail.add("arrival_stop", stop(line.stops.get(to)));
        detail.addProperty("lineColor", line.color);
        detail.addProperty("outlineColor", line.outlineColor);
        detail.addProperty("polyline", polyline(way));
        detail.add("via_stops", via);
        base(leg, mode, way.get(0), way.get(way.size() - 1), way, line.name);
        leg.segment.add("detail", detail);
        return leg;
    }

    private static JsonObject stop(CityData.Station s) {
        JsonObject o = new JsonObject();
        o.addProperty("name", s.name);
        o.addProperty("id", s.id);
        o.addProperty("location", s.location());
        return o;
    }

    private static void base(Leg leg, int type, End a, End b, List<End> way, String name) {
        JsonObject s = leg.segment;
        s.addProperty("routetype", type);
        s.addProperty("auto", 1);
        s.addProperty("bdid", "");
        s.addProperty("view", "outdoor");
        s.addProperty("buttonText", "开始导航");
        s.addProperty("name", name);
        s.addProperty("level", "");
        s.addProperty("startIcon", "");
        s.addProperty("endIcon", "");
        JsonArray lines = new JsonArray();
        for (End e : way) {
            lines.add(CityData.point(e.lon, e.lat));
        }
        s.add("lines", lines);
        s.add("startpoint", a.json());
        s.add("endpoint", b.json());
    }

    /**
     * Public transport: the options over the lines of this kind from the station nearest the start
     * to the one nearest the end, directly or with one change; null, or why there is none.
     */
    private String transit(End start, End stop, String kind, List<List<Leg>> options) {
        int mode = "subway".equals(kind) ? SUBWAY : BUS;
        CityData.Station board = nearest(start, kind);
        CityData.Station alight = nearest(stop, kind);
        if (board == null || alight == null) {
            return "没有可乘坐的" + ("subway".equals(kind) ? "地铁" : "公交") + "线路";
        }
        if (board == alight) {
            return "起点和终点离同一车站最近，建议步行";
        }
        List<List<Ride>> rides = new ArrayList<>();
        for (CityData.Line a : city.lines.values()) {
            int from = a.stops.indexOf(board);
            if (!kind.equals(a.type) || from < 0) {
                continue;
            }
            int to = a.stops.indexOf(alight);
            if (to > from) {
                rides.add(List.of(new Ride(a, from, to)));
                continue;
            }
            for (CityData.Line b : city.lines.values()) {
                if (!kind.equals(b.type) || b.name.equals(a.name) || b.stops.indexOf(alight) < 0) {
                    continue;
                }
                for (int i = from + 1; i < a.stops.size(); i++) {
                    int change = b.stops.indexOf(a.stops.get(i));
                    if (change >= 0 && change < b.stops.indexOf(alight)) {
                        rides.add(List.of(new Ride(a, from, i), new Ride(b, change, b.stops.indexOf(alight))));
                    }
                }
            }
        }
        if (rides.isEmpty()) {
            return "没有从" + board.name + "到" + alight.name + "的线路";
        }
        for (List<Ride> r : rides) {
            List<Leg> legs = new ArrayList<>();
            End boardEnd = new End(board.lon, board.lat, board.name, mode);
            boardEnd.targetId = board.id;
            End alightEnd = new End(alight.lon, alight.lat, alight.name, mode);
            alightEnd.targetId = alight.id;
            legs.addAll(toStation(start, boardEnd, mode, true));
            for (Ride ride : r) {
                legs.add(ride(ride.line, ride.from, ride.to, mode));
            }
            legs.addAll(toStation(stop, alightEnd, mode, false));
            options.add(legs);
        }
        options.sort(Comparator.comparingInt(RouteApi::duration));
        return null;
    }

    /** The station of this kind of line nearest the end. */
    private CityData.Station nearest(End e, String kind) {
        CityData.Station best = null;
        for (CityData.Line l : city.lines.values()) {
            for (CityData.Station s : l.stops) {
                if (kind.equals(l.type) && (best == null
                        || CityData.metres(e.lon, e.lat, s.lon, s.lat) < CityData.metres(e.lon, e.lat, best.lon, best.lat))) {
                    best = s;
                }
            }
        }
        return best;
    }

    /**
     * The way between an end and its station (to it when boarding, from it when alighting): through
     * the building's metro entrance or exit when the end is indoors, then on foot.
     */
    private List<Leg> toStation(End e, End station, int mode, boolean boarding) {
        List<Leg> legs = new ArrayList<>();
        if (e.indoor()) {
            End door = exit(e, station);
            legs.add(boarding ? indoor(e, door) : indoor(door, e));
            if (city.poi(door.targetId).metroStop.equals(station.targetId)) {
                return legs;
            }
            e = door.outside(mode);
        }
        if (CityData.metres(e.lon, e.lat, station.lon, station.lat) >= 1) {
            legs.add(boarding ? legs.size() : 0, boarding ? walk(e, station) : walk(station, e));
        }
        return legs;
    }

    private static int duration(List<Leg> legs) {
        int d = 0;
        for (Leg l : legs) {
            d += l.duration;
        }
        return d;
    }

    /**
     * One option: its legs' segments (start and end icons on the first and last leg, "huan" where a
     * ride follows a ride) and its totals. Among several options the quickest is labelled 最快捷 and
     * the one with the fewest rides 少换乘.
     */
    private JsonObject transit(List<Leg> legs, int mode, List<List<Leg>> all) {
        double distance = 0;
        double onFoot = 0;
        double rideDistance = 0;
        int rides = 0;
        String firstStopId = "";
        JsonArray segments = new JsonArray();
        for (int i = 0; i < legs.size(); i++) {
            Leg l = legs.get(i);
            int type = l.segment.get("routetype").getAsInt();
            if (type == SUBWAY || type == BUS) {
                if (rides == 0) {
                    JsonObject detail = l.segment.getAsJsonObject("detail");
                    CityData.Line line = city.lines.get(detail.get("id").getAsString());
                    firstStopId = line.platformId(city.stations.get(detail.getAsJsonObject("departure_stop").get("id").getAsString()));
                } else if (i > 0 && legs.get(i - 1).segment.get("routetype").getAsInt() == type) {
                    l.segment.addProperty("startIcon", "huan");
                }
                rides++;
                rideDistance += l.distance;
            }
            distance += l.distance;
            onFoot += l.onFoot ? l.distance : 0;
            segments.add(l.segment);
        }
        legs.get(0).segment.addProperty("startIcon", "start");
        legs.get(legs.size() - 1).segment.addProperty("endIcon", "end");
        List<String> labels = new ArrayList<>();
        List<String> icons = new ArrayList<>();
        if (all.size() > 1 && all.get(0) == legs) {
            labels.add("最快捷");
            icons.add("icon-fast");
        }
        if (all.size() > 1 && all.stream().mapToInt(RouteApi::rides).min().getAsInt() == rides(legs)
                && all.stream().filter(o -> rides(o) == rides(legs)).findFirst().get() == legs) {
            labels.add("少换乘");
            icons.add("icon-less");
        }
        JsonObject t = new JsonObject();
        t.addProperty("cost", mode == TAXI ? taxiFare(distance) : rides > 0 ? metroFare(rideDistance) : 0);
        t.addProperty("distance", Math.round(distance));
        t.addProperty("walking_distance", Math.round(onFoot));
        t.addProperty("duration", duration(legs));
        t.addProperty("via_num", Math.max(0, rides - 1));
        t.addProperty("label", String.join("|", labels));
        t.addProperty("labelIcon", String.join("|", icons));
        t.addProperty("firstStopId", firstStopId);
        t.addProperty("tipMessage", "");
        t.addProperty("caution", "");
        t.add("segments", segments);
        return t;
    }

    private static int rides(List<Leg> legs) {
        int n = 0;
        for (Leg l : legs) {
            int type = l.segment.get("routetype").getAsInt();
            n += type == SUBWAY || type == BUS ? 1 : 0;
        }
        return n;
    }

    /** Taxi: 13 yuan for the first 3 km, then 2.3 yuan a km. */
    private static double taxiFare(double metres) {
        return Math.round((13 + Math.max(0, metres - 3000) / 1000 * 2.3) * 10) / 10.0;
    }

    /** Metro: 3 yuan up to 6 km, 4 up to 12, 5 up to 22, 6 up to 32, then 1 more every 20 km. */
    private static int metroFare(double metres) {
        double km = metres / 1000;
        if (km <= 6) {
            return 3;
        }
        if (km <= 12) {
            return 4;
        }
        if (km <= 22) {
            return 5;
        }
        return 6 + (int) Math.ceil((km - 32) / 20);
    }

    private static int seconds(double metres, double speed) {
        return (int) Math.round(metres / speed);
    }

    private static String polyline(List<End> way) {
        StringBuilder sb = new StringBuilder();
        for (End e : way) {
            sb.append(sb.length() == 0 ? "" : ";").append(e.lon).append(',').append(e.lat);
        }
        return sb.toString();
    }
}
