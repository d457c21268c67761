// Stand-in for the map and location servers of the map framework (MapConfigManager's configVerUrl,
// configUrl, fingerServerUrl, trackLoginUrl, trackServer), which cannot be reached from here; a
// small working replacement written from what the app sends. This file: the fingerprint server of
// location.download.DownloadManager (DownloadUrls "version" and "finger").
package server.map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers in DownloadManager's binary protocol (big-endian). The fingerprint of a transmitter (a
 * Wi-Fi access point or a BLE beacon, keyed by its upper-case MAC) is the list of surveyed
 * reference points that hear it: "lon,lat,layer,rssi" entries joined by ';', as ASCII. The native
 * locating engine (stubs/native) matches scans against these.
 */
final class FingerApi {

    private static final short WIFI_VERSION = 0x0001;
    private static final short BLE_VERSION = 0x0101;
    private static final short WIFI_FINGER = 0x0000;
    private static final short BLE_FINGER = 0x0100;

    private final MapData data;

    FingerApi(MapData data) {
        this.data = data;
    }

    /**
     * GET version?bid=&type=wifi|ble&version=: short action, int 0, int status, int 0, byte online
     * (0 when the building has no fingerprints of this type), then string bid, int version, byte
     * sceneId, int count, int 0, byte key length and count x (key, byte 0).
     */
    Reply version(Req req) {
        boolean wifi = !"ble".equals(req.param("type"));
        MapData.Building b = data.buildings.get(req.param("bid"));
        Map<String, String> fingers = b == null ? new LinkedHashMap<>() : fingers(b, wifi);
        ByteBuffer buf = ByteBuffer.allocate(64 + fingers.size() * 32);
        buf.putShort(wifi ? WIFI_VERSION : BLE_VERSION).putInt(0).putInt(status(req)).putInt(0);
        if (fingers.isEmpty()) {
            buf.put((byte) 0);
            return binary(buf);
        }
        buf.put((byte) 1);
        putString(buf, b.bdid);
        buf.putInt(b.fingers.get("version").getAsInt());
        buf.put(b.fingers.get("sceneId").getAsByte());
        buf.putInt(fingers.size()).putInt(0);
        buf.put((byte) fingers.keySet().iterator().next().length());
        for (String mac : fingers.keySet()) {
            buf.put(mac.getBytes(StandardCharsets.US_ASCII)).put((byte) 0);
        }
        return binary(buf);
    }

    /**
     * GET finger?bid=&type=&macs=A,B,...: short action, int 0, int status, int 0, int version,
     * int count, then count x (string mac, int length, fingerprint bytes) for the asked MACs the
     * building knows.
     */
    Reply finger(Req req) {
        boolean wifi = !"ble".equals(req.param("type"));
        MapData.Building b = data.buildings.get(req.param("bid"));
        Map<String, String> fingers = b == null ? new LinkedHashMap<>() : fingers(b, wifi);
        List<String> found = new ArrayList<>();
        int size = 64;
        for (String mac : req.param("macs").split(",")) {
            String key = mac.trim().toUpperCase();
            if (fingers.containsKey(key) && !found.contains(key)) {
                found.add(key);
                size += 8 + key.length() + fingers.get(key).length();
            }
        }
        ByteBuffer buf = ByteBuffer.allocate(size);
        buf.putShort(wifi ? WIFI_FINGER : BLE_FINGER).putInt(0).putInt(status(req)).putInt(0);
        buf.putInt(b == null ? 0 : b.fingers.get("version").getAsInt());
        buf.putInt(found.size());
        for (String mac : found) {
            byte[] value = fingers.get(mac).getBytes(StandardCharsets.US_ASCII);
            putString(buf, mac);
            buf.putInt(value.length).put(value);
        }
        return binary(buf);
    }

    /** 0, or 1 for a radio type the server does not know. */
    private static int status(Req req) {
        String type = req.param("type");
        return "wifi".equals(type) || "ble".equals(type) ? 0 : 1;
    }

    /** MAC -> fingerprint text, in survey order. */
    private static Map<String, String> fingers(MapData.Building b, boolean wifi) {
        Map<String, String> fingers = new LinkedHashMap<>();
        JsonArray points = MapData.referencePoints(b, wifi ? "wifi" : "ble");
        for (JsonElement e : points) {
            JsonObject p = e.getAsJsonObject();
            String where = p.get("lon").getAsString() + "," + p.get("lat").getAsString() + "," + p.get("layer").getAsInt();
            for (Map.Entry<String, JsonElement> r : p.getAsJsonObject("rssi").entrySet()) {
                String mac = r.getKey().toUpperCase();
                String entry = where + "," + r.getValue().getAsInt();
                fingers.merge(mac, entry, (a, c) -> a + ";" + c);
            }
        }
        return fingers;
    }

    private static void putString(ByteBuffer buf, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.US_ASCII);
        buf.put((byte) bytes.length).put(bytes);
    }

    private static Reply binary(ByteBuffer buf) {
        byte[] body = new byte[buf.position()];
        buf.flip();
        buf.get(body);
        return Reply.bytes("application/octet-stream", body);
    }
}
