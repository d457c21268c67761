// Stand-in for the map and location servers of the map framework (MapConfigManager's configVerUrl,
// configUrl, fingerServerUrl, trackLoginUrl, trackServer), which cannot be reached from here; a
// small working replacement written from what the app sends. This file: the data set and the
// map-data download (DownloadUtils.fetchBdidConfig / fetchLocationConfig, downloadToCache).
package server.map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The data set shipped beside this class under data/: index.json names the apps (appKey and
 * appSecret) and the buildings; each building folder holds io_navi.json (map settings), location.json
 * (locating settings) and fingers.json (the surveyed Wi-Fi and BLE reference points). Per building
 * two archives are served: the map data (io_navi.json) and, with dataType=location, the location
 * data (location.json). Their "info" JSON carries the version and the archive's MD5, which the app
 * compares with its local copy and checks the download against. index.json also names the "no
 * building" data set (the map outside every building): its folder holds io_navi.json alone, served
 * as its map data.
 */
final class MapData {

    /** Archive entries get this fixed time, so the same data gives the same bytes and MD5. */
    private static final long ENTRY_TIME = 1577836800000L;

    final Map<String, String> appSecrets = new LinkedHashMap<>();
    final Map<String, Building> buildings = new LinkedHashMap<>();
    /** Every data set served, by id: the buildings' and the "no building" set. */
    private final Map<String, Building> sets = new HashMap<>();
    /** Downloads of an archive still to be broken off, by "bdid/dataType". */
    private final Map<String, Integer> breaks = new HashMap<>();
    /** Archive downloads served so far, by "bdid/dataType". */
    private final Map<String, Integer> downloads = new HashMap<>();

    static final class Building {
        String bdid;
        String name;
        /** The map's centre "lon,lat" and the range (metres) around it the building covers. */
        String center;
        int range;
        boolean indoorLocation;
        JsonObject fingers;
        final Map<String, byte[]> archives = new HashMap<>();
        final Map<String, String> infos = new HashMap<>();
    }

    static MapData load() {
        MapData data = new MapData();
        JsonObject index = JsonParser.parseString(read("data/index.json")).getAsJsonObject();
        for (JsonElement app : index.getAsJsonArray("apps")) {
            JsonObject a = app.getAsJsonObject();
            data.appSecrets.put(a.get("appKey").getAsString(), a.get("appSecret").getAsString());
        }
        for (JsonElement id : index.getAsJsonArray("buildings")) {
            Building b = new Building();
            b.bdid = id.getAsString();
            String ioNavi = read("data/" + b.bdid + "/io_navi.json");
            String location = read("data/" + b.bdid + "/location.json");
            JsonObject settings = JsonParser.parseString(ioNavi).getAsJsonObject();
            b.name = settings.get("name").getAsString();
            b.center = settings.getAsJsonArray("center").get(0).getAsString() + "," + settings.getAsJsonArray("center").get(1).getAsString();
            b.range = settings.get("range").getAsInt();
            b.indoorLocation = "1".equals(settings.get("hasIndoorLocation").getAsString());
            b.fingers = JsonParser.parseString(read("data/" + b.bdid + "/fingers.json")).getAsJsonObject();
            data.addArchive(b, "map", "io_navi.json", ioNavi);
            data.addArchive(b, "location", "location.json", location);
            data.buildings.put(b.bdid, b);
            data.sets.put(b.bdid, b);
        }
        Building none = new Building();
        none.bdid = index.get("noBuilding").getAsString();
        data.addArchive(none, "map", "io_navi.json", read("data/" + none.bdid + "/io_navi.json"));
        data.sets.put(none.bdid, none);
        return data;
    }

    private void addArchive(Building b, String dataType, String entryName, String json) {
        byte[] zip = zip(entryName, json.getBytes(StandardCharsets.UTF_8));
        JsonObject info = new JsonObject();
        info.addProperty("bdid", b.bdid);
        info.addProperty("dataType", dataType);
        info.addProperty("version", JsonParser.parseString(json).getAsJsonObject().get("version").getAsString());
        info.addProperty("size", zip.length);
        info.addProperty("md5", md5(zip));
        b.archives.put(dataType, zip);
        b.infos.put(dataType, info.toString());
    }

    /** GET configVerUrl + "bdid=<id>[&dataType=location]": the archive's info JSON. */
    Reply version(Req req) {
        Building b = set(req);
        if (b == null) {
            return Reply.fail(404, "no such building: " + req.param("bdid"));
        }
        return Reply.json(b.infos.get(dataType(req)));
    }

    /** GET configUrl + "bdid=<id>[&dataType=location]": the archive itself. */
    Reply archive(Req req) {
        Building b = set(req);
        if (b == null) {
            return Reply.fail(404, "no such building: " + req.param("bdid"));
        }
        String key = b.bdid + "/" + dataType(req);
        byte[] zip = b.archives.get(dataType(req));
        downloads.merge(key, 1, Integer::sum);
        int left = breaks.getOrDefault(key, 0);
        if (left > 0) {
            // A transfer that breaks off: the app gets the first half and finds the MD5 wrong.
            breaks.put(key, left - 1);
            zip = Arrays.copyOf(zip, zip.length / 2);
        }
        return Reply.bytes("application/zip", zip);
    }

    void breakDownloads(String bdid, String dataType, int count) {
        breaks.put(bdid + "/" + dataType, count);
    }

    int downloads(String bdid, String dataType) {
        return downloads.getOrDefault(bdid + "/" + dataType, 0);
    }

    /** The data set the request names, if it has an archive of the type asked for; null if not. */
    private Building set(Req req) {
        Building b = sets.get(req.param("bdid"));
        return b != null && b.archives.containsKey(dataType(req)) ? b : null;
    }

    private static String dataType(Req req) {
        return "location".equals(req.param("dataType")) ? "location" : "map";
    }

    static JsonArray referencePoints(Building b, String type) {
        JsonArray points = b.fingers.getAsJsonArray(type);
        return points == null ? new JsonArray() : points;
    }

    private static byte[] zip(String name, byte[] content) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (ZipOutputStream zos = new ZipOutputStream(bos)) {
                ZipEntry entry = new ZipEntry(name);
                entry.setTime(ENTRY_TIME);
                zos.putNextEntry(entry);
                zos.write(content);
                zos.closeEntry();
            }
            return bos.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String md5(byte[] bytes) {
        try {
            String hex = new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)).toString(16);
            while (hex.length() < 32) {
                hex = "0" + hex;
            }
            return hex;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(String resource) {
        String text = CityData.read(resource);
        if (text == null) {
            throw new IllegalStateException(resource + " is not on the class path beside server.map.MapData");
        }
        return text;
    }
}
