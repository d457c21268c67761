// Stand-in for the map services of the map screens (MapConfig searchUrl, transferSearchUrl and
// routeService, MapConfigManager serverUrl, poiDetailUrl and buildingListUrl), which cannot be
// reached from here; a small working replacement written from what the app sends. This file: the
// POI search of model.PoiSearcher and the department/name search of DXMapApi.
package server.map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Search: a data type below 10 searches the indoor places of the building asked for, 10 and above
 * the outdoor places of the city (stations, metro stations, parks). Places match the text (name or
 * tag) or, when ids are sent, their ids; only those within the radius of the location count,
 * nearest first, at most ct of them.
 */
final class PoiApi {

    private final CityData city;

    PoiApi(CityData city) {
        this.city = city;
    }

    /**
     * POST searchUrl, body {"token","city","bdid","flid","location":"lng,lat","radius","text","ct",
     * ["ids":[...]],"dataType"}: a JSON array of {lon,lat,text,address,label,detailed,floorId,poiId},
     * where detailed is the place's detail page on this server.
     */
    Reply search(Req req) {
        JsonObject q = JsonParser.parseString(new String(req.body, StandardCharsets.UTF_8)).getAsJsonObject();
        int dataType = number(q, "dataType", 1);
        String[] at = str(q, "location").split(",");
        double lon = at.length < 2 ? 0 : Double.parseDouble(at[0]);
        double lat = at.length < 2 ? 0 : Double.parseDouble(at[1]);
        double radius = number(q, "radius", 50000);
        int count = number(q, "ct", 30);
        String text = str(q, "text").trim();
        List<String> ids = new ArrayList<>();
        if (q.has("ids")) {
            for (JsonElement id : q.getAsJsonArray("ids")) {
                ids.add(id.getAsString());
            }
        }
        List<CityData.Poi> pool = dataType < 10 ? city.indoor.get(str(q, "bdid")) : city.outdoor;
        List<CityData.Poi> found = new ArrayList<>();
        if (pool != null) {
            for (CityData.Poi p : pool) {
                boolean wanted = ids.isEmpty() ? p.matches(text) : ids.contains(p.poiId);
                if (wanted && CityData.metres(lon, lat, p.lon, p.lat) <= radius) {
                    found.add(p);
                }
            }
        }
        found.sort(Comparator.comparingDouble(p -> CityData.metres(lon, lat, p.lon, p.lat)));
        JsonArray out = new JsonArray();
        for (CityData.Poi p : found.subList(0, Math.min(count, found.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("lon", p.lon);
            o.addProperty("lat", p.lat);
            o.addProperty("text", p.text);
            o.addProperty("address", p.address);
            o.addProperty("label", p.label);
            o.addProperty("detailed", "http://" + req.host + "/page/poiDetail?poiId=" + p.poiId);
            o.addProperty("floorId", p.floorId);
            o.addProperty("poiId", p.poiId);
            out.add(o);
        }
        return Reply.json(out.toString());
    }

    /**
     * GET transferSearchUrl + "bdid=..&type=1|2&deptids=..": type 1 takes department ids (comma
     * separated), type 2 a name. {"error_code":"0","data":[{"poiid","deptname"}]} with the
     * building's places of those departments or that name; error_code "1" when there are none.
     */
    Reply transfer(Req req) {
        List<CityData.Poi> pool = city.indoor.getOrDefault(req.param("bdid"), Collections.emptyList());
        List<String> deptIds = Arrays.asList(req.param("deptids").split(","));
        String name = req.param("deptids").trim();
        JsonArray data = new JsonArray();
        for (CityData.Poi p : pool) {
            boolean wanted = "1".equals(req.param("type")) ? deptIds.contains(p.deptId)
                    : !name.isEmpty() && (p.deptName.contains(name) || p.matches(name));
            if (wanted) {
                JsonObject o = new JsonObject();
                o.addProperty("poiid", p.poiId);
                o.addProperty("deptname", p.deptName.isEmpty() ? p.text : p.deptName);
                data.add(o);
            }
        }
        JsonObject out = new JsonObject();
        if (data.size() == 0) {
            out.addProperty("error_code", "1");
            out.addProperty("message", "没有找到" + name);
        } else {
            out.addProperty("error_code", "0");
            out.add("data", data);
        }
        return Reply.json(out.toString());
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int number(JsonObject o, String key, int otherwise) {
        try {
            return Integer.parseInt(str(o, key).trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
