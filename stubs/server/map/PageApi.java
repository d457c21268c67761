// Stand-in for the map services of the map screens (MapConfig searchUrl, transferSearchUrl and
// routeService, MapConfigManager serverUrl, poiDetailUrl and buildingListUrl), which cannot be
// reached from here; a small working replacement written from what the app sends. This file: the
// web pages the map's web views load and the building list.
package server.map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Plain HTML pages, each made from the data set for the request: a place's detail (poiDetailUrl's
 * POI detail, with the places nearby, which the page hands to the app through the "poi" bridge
 * module), a metro line (getBusLinePage), a line's timetable at a station (metroTimeline) and the
 * route detail (detailRouteUrl, which asks the app for the route through the "native" module).
 * Also the building list JSON of buildingListUrl.
 */
final class PageApi {

    private static final DateTimeFormatter HHMM = DateTimeFormatter.ofPattern("HH:mm");

    private final MapData map;
    private final CityData city;

    PageApi(MapData map, CityData city) {
        this.map = map;
        this.city = city;
    }

    /** GET poiDetailUrl + "poiDetail?poiId=..". */
    Reply poiDetail(Req req) {
        CityData.Poi p = city.poi(req.param("poiId"));
        if (p == null) {
            return Reply.fail(404, "no such place: " + req.param("poiId"));
        }
        MapData.Building b = map.buildings.get(p.bdid);
        StringBuilder body = new StringBuilder();
        body.append("<h1 id='name'>").append(esc(p.text)).append("</h1>");
        if (!p.label.isEmpty()) {
            body.append("<span class='label'>").append(esc(p.label)).append("</span>");
        }
        body.append("<p id='where'>").append(esc(p.indoor() ? b.name + " " + p.address : p.address)).append("</p>");
        if (!p.deptName.isEmpty()) {
            body.append("<p>部门：").append(esc(p.deptName)).append("</p>");
        }
        List<CityData.Poi> near = new ArrayList<>(p.indoor() ? city.indoor.get(p.bdid) : city.outdoor);
        near.remove(p);
        near.sort(Comparator.comparingDouble(o -> CityData.metres(p.lon, p.lat, o.lon, o.lat)));
        body.append("<h2>附近</h2><ul id='near'>");
        for (CityData.Poi o : near.subList(0, Math.min(5, near.size()))) {
            JsonObject click = new JsonObject();
            click.addProperty("lon", o.lon);
            click.addProperty("lat", o.lat);
            click.addProperty("text", o.text);
            click.addProperty("floorId", o.floorId);
            click.addProperty("poiId", o.poiId);
            click.addProperty("bdid", o.bdid);
            body.append("<li onclick='MyBridge.poi.onPoiClick(").append(esc(click.toString())).append(")'>")
                    .append(esc(o.text)).append(o.indoor() ? " " + esc(o.floorId) : "")
                    .append(" ").append(Math.round(CityData.metres(p.lon, p.lat, o.lon, o.lat))).append("米</li>");
        }
        body.append("</ul><script>window.onload=function(){MyBridge.poi.onWebViewInited();};</script>");
        return page(p.text, body);
    }

    /**
     * GET poiDetailUrl + "getBusLinePage?lineId=..&reverseLineId=..&location=lon,lat": the line's
     * stops in its direction, the one nearest the location marked, with the next train each way.
     */
    Reply busLine(Req req) {
        CityData.Line line = city.lines.get(req.param("lineId"));
        if (line == null) {
            return Reply.fail(404, "no such line: " + req.param("lineId"));
        }
        CityData.Line back = city.lines.get(req.param("reverseLineId"));
        String[] at = req.param("location").split(",");
        CityData.Station nearest = null;
        if (at.length == 2) {
            double lon = Double.parseDouble(at[0]);
            double lat = Double.parseDouble(at[1]);
            for (CityData.Station s : line.stops) {
                if (nearest == null || CityData.metres(lon, lat, s.lon, s.lat) < CityData.metres(lon, lat, nearest.lon, nearest.lat)) {
                    nearest = s;
                }
            }
        }
        LocalTime now = LocalTime.now();
        StringBuilder body = new StringBuilder();
        body.append("<h1 id='line' style='color:#").append(line.color).append("'>").append(esc(line.name)).append("</h1>");
        body.append("<p>").append(esc(line.stops.get(0).name)).append(" ⇄ ").append(esc(line.toward()))
                .append("，首班 ").append(line.firstTrain.format(HHMM)).append("，末班 ").append(line.lastTrain.format(HHMM)).append("</p>");
        body.append("<ol id='stops'>");
        for (int i = 0; i < line.stops.size(); i++) {
            CityData.Station s = line.stops.get(i);
            body.append("<li").append(s == nearest ? " class='near'" : "").append(">").append(esc(s.name))
                    .append(s == nearest ? "（离您最近）" : "")
                    .append(" 往").append(esc(line.toward())).append(" ").append(next(line, i, now));
            if (back != null && back.stops.contains(s)) {
                body.append(" 往").append(esc(back.toward())).append(" ").append(next(back, back.stops.indexOf(s), now));
            }
            body.append("</li>");
        }
        body.append("</ol><button onclick='MyBridge.bdList.refreshBdList(function(){}, function(){})'>刷新</button>");
        return page(line.name, body);
    }

    /**
     * GET poiDetailUrl + "metroTimeline?line=<line name>&bdid=..&stationName=..": the trains of
     * each direction of the line still to call at the station (the one of the building, else the
     * one of that name) today.
     */
    Reply timeline(Req req) {
        String name = req.param("line");
        CityData.Station station = null;
        for (CityData.Station s : city.stations.values()) {
            if (!s.bdid.isEmpty() && s.bdid.equals(req.param("bdid"))) {
                station = s;
                break;
            }
            if (s.name.equals(req.param("stationName"))) {
                station = s;
            }
        }
        String stationName = req.param("stationName");
        LocalTime now = LocalTime.now();
        StringBuilder body = new StringBuilder();
        body.append("<h1>").append(esc(name)).append(" ").append(esc(stationName)).append("</h1>");
        int found = 0;
        for (CityData.Line l : city.lines.values()) {
            for (int i = 0; i < l.stops.size(); i++) {
                if (l.name.equals(name) && l.stops.get(i) == station && i < l.stops.size() - 1) {
                    found++;
                    body.append("<h2>往").append(esc(l.toward())).append("</h2><ul class='times'>");
                    for (LocalTime t : l.callsAt(i)) {
                        if (!t.isBefore(now)) {
                            body.append("<li>").append(t.format(HHMM)).append("</li>");
                        }
                    }
                    body.append("</ul>");
                }
            }
        }
        if (found == 0) {
            return Reply.fail(404, "no such line at the station: " + name + " " + stationName);
        }
        return page(name, body);
    }

    /** GET detailRouteUrl + "t=..": the page asks the app for the route and lists its legs. */
    Reply routeDetail(Req req) {
        StringBuilder body = new StringBuilder();
        body.append("<ol id='legs'></ol><script>window.onload=function(){MyBridge.native.onWebViewInited();"
                + "MyBridge.native.getRouteData(function(r){var t=typeof r==='string'?JSON.parse(r):r;"
                + "(t.segments||[]).forEach(function(s,i){var li=document.createElement('li');"
                + "li.textContent=s.name+' '+(s.startpoint||{}).name+' → '+(s.endpoint||{}).name;"
                + "li.onclick=function(){MyBridge.native.onRouteStepClick(i);};"
                + "document.getElementById('legs').appendChild(li);});},function(){});};</script>");
        return page("路线详情", body);
    }

    /**
     * GET buildingListUrl: the metro lines as GeoJSON features ("lines", properties FT_NAME_DP,
     * COLOR and id "<line id>_<reverse line id>"), the stations and each line's stations
     * ("buildingsData": buildList.list by station id with cn_name, bdid, icon, location and enable
     * when the station is a building of the map; lineList.list by line id) and the map's buildings
     * ("buildings": bdid, name, location "lon,lat" of the centre, range in metres, hasIndoorLocation).
     */
    Reply buildings(Req req) {
        JsonArray lines = new JsonArray();
        JsonObject lineList = new JsonObject();
        for (CityData.Line l : city.lines.values()) {
            if (city.lines.get(l.reverseId) != null && l.id.compareTo(l.reverseId) > 0) {
                continue;
            }
            String id = l.id + "_" + l.reverseId;
            JsonObject f = new JsonObject();
            f.addProperty("type", "Feature");
            JsonObject props = new JsonObject();
            props.addProperty("FT_NAME_DP", l.name);
            props.addProperty("COLOR", l.color);
            props.addProperty("id", id);
            f.add("properties", props);
            JsonObject geometry = new JsonObject();
            geometry.addProperty("type", "LineString");
            JsonArray coordinates = new JsonArray();
            JsonArray stations = new JsonArray();
            for (CityData.Station s : l.stops) {
                coordinates.add(CityData.point(s.lon, s.lat));
                stations.add(s.id);
            }
            geometry.add("coordinates", coordinates);
            f.add("geometry", geometry);
            lines.add(f);
            JsonObject entry = new JsonObject();
            entry.addProperty("name", l.name);
            entry.add("stations", stations);
            lineList.add(id, entry);
        }
        JsonObject buildList = new JsonObject();
        for (CityData.Station s : city.stations.values()) {
            boolean enable = map.buildings.containsKey(s.bdid);
            JsonObject o = new JsonObject();
            o.addProperty("cn_name", s.name);
            o.addProperty("bdid", s.bdid);
            o.addProperty("icon", enable ? "normal_stop.png" : "unable_stop.png");
            o.addProperty("location", s.location());
            o.addProperty("enable", enable);
            buildList.add(s.id, o);
        }
        JsonArray buildings = new JsonArray();
        for (MapData.Building b : map.buildings.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("bdid", b.bdid);
            o.addProperty("name", b.name);
            o.addProperty("location", b.center);
            o.addProperty("range", b.range);
            o.addProperty("hasIndoorLocation", b.indoorLocation);
            buildings.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("buildList", list(buildList));
        data.add("lineList", list(lineList));
        JsonObject out = new JsonObject();
        out.add("lines", lines);
        out.add("buildingsData", data);
        out.add("buildings", buildings);
        return Reply.json(out.toString());
    }

    private static JsonObject list(JsonObject entries) {
        JsonObject o = new JsonObject();
        o.add("list", entries);
        return o;
    }

    /** The next train of a line at its stop i after now ("下一班 HH:mm"), 已停运 when none is left today. */
    private static String next(CityData.Line line, int i, LocalTime now) {
        if (i == line.stops.size() - 1) {
            return "终点站";
        }
        for (LocalTime t : line.callsAt(i)) {
            if (!t.isBefore(now)) {
                return "下一班 " + t.format(HHMM);
            }
        }
        return "已停运";
    }

    private static Reply page(String title, StringBuilder body) {
        return Reply.bytes("text/html;charset=utf-8", ("<!DOCTYPE html><html><head><meta charset='utf-8'>"
                + "<meta name='viewport' content='width=device-width, initial-scale=1'><title>" + esc(title)
                + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }
}
