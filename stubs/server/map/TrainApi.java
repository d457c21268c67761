// Stand-in for the map services of the map screens (MapConfig searchUrl, transferSearchUrl and
// routeService, MapConfigManager serverUrl, poiDetailUrl and buildingListUrl), which cannot be
// reached from here; a small working replacement written from what the app sends. This file: the
// next-train information of api.DXNextTrainManager.
package server.map;

import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * Next trains from the timetables of metro.json: a stop id names one direction of a line at one
 * station ("<line id>-<station id>", as the route service gives it in firstStopId).
 */
final class TrainApi {

    private final CityData city;

    TrainApi(CityData city) {
        this.city = city;
    }

    /**
     * GET serverUrl + "trainSchedule/getNextTrainInfo?stopId=..": {"ret":"OK","data":{"stopId",
     * "next":{"time":"HH:mm:ss"},"final":{"time":"HH:mm:ss"}}}; next is the first train calling
     * after now, final the day's last one while it is still to come (either is left out when
     * there is none).
     */
    Reply nextTrain(Req req) {
        String stopId = req.param("stopId");
        JsonObject out = new JsonObject();
        int dash = stopId.indexOf('-');
        CityData.Line line = dash < 0 ? null : city.lines.get(stopId.substring(0, dash));
        CityData.Station station = dash < 0 ? null : city.stations.get(stopId.substring(dash + 1));
        if (line == null || !line.stops.contains(station)) {
            out.addProperty("ret", "FAIL");
            out.addProperty("message", "no such stop: " + stopId);
            return Reply.json(out.toString());
        }
        LocalTime now = LocalTime.now().withNano(0);
        List<LocalTime> calls = line.callsAt(line.stops.indexOf(station));
        JsonObject data = new JsonObject();
        data.addProperty("stopId", stopId);
        for (LocalTime t : calls) {
            if (!t.isBefore(now)) {
                data.add("next", time(t));
                break;
            }
        }
        LocalTime last = calls.get(calls.size() - 1);
        if (!last.isBefore(now)) {
            data.add("final", time(last));
        }
        out.addProperty("ret", "OK");
        out.add("data", data);
        return Reply.json(out.toString());
    }

    private static JsonObject time(LocalTime t) {
        JsonObject o = new JsonObject();
        o.addProperty("time", t.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        return o;
    }
}
