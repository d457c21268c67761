// Stand-in for the share-position server of the map (MapConfigManager's sharePositionGroupUrl),
// which cannot be reached from here; a small working replacement written from what the app sends.
// This file: the groups of the share-position job (the CreateShareGroup page's create and join,
// SharePositionManager's updatePosition, DXSharePositionViewController's quitFromGroup).
package server.map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Groups of users sharing their positions. Every call is a form POST (the app's
 * HttpUtils.buildQuery body) carrying token, the app key of a known app. createGroup and joinGroup
 * (userId, userName, lng, lat, bdid, floorId; joinGroup also groupId) answer
 * {"retVal":"OK","groupId","userId"}; updatePosition (groupId, userId, lng, lat, bdid, floorId)
 * stores the caller's position and answers {"members":[...]} with the other members;
 * quitFromGroup (groupId, userId) takes the caller out, and the last one out ends the group.
 */
final class ShareApi {

    private final MapData data;
    /** Group code -> members by user id, in the order they joined. */
    private final Map<String, Map<String, Member>> groups = new HashMap<>();
    private int lastCode = 100000;

    private static final class Member {
        String userId;
        String userName;
        double lng;
        double lat;
        String bdid;
        String floorId;
    }

    ShareApi(MapData data) {
        this.data = data;
    }

    Reply createGroup(Req req) {
        Map<String, String> form = form(req);
        if (!data.appSecrets.containsKey(value(form, "token")) || value(form, "userId").isEmpty()) {
            return answer("FAIL", "unknown app or user", null, null);
        }
        String code = String.valueOf(++lastCode);
        groups.put(code, new LinkedHashMap<>());
        return join(code, form);
    }

    Reply joinGroup(Req req) {
        Map<String, String> form = form(req);
        if (!data.appSecrets.containsKey(value(form, "token")) || value(form, "userId").isEmpty()) {
            return answer("FAIL", "unknown app or user", null, null);
        }
        if (!groups.containsKey(value(form, "groupId"))) {
            return answer("FAIL", "no such group", null, null);
        }
        return join(value(form, "groupId"), form);
    }

    private Reply join(String code, Map<String, String> form) {
        Member m = new Member();
        m.userId = value(form, "userId");
        m.userName = value(form, "userName");
        place(m, form);
        groups.get(code).put(m.userId, m);
        return answer("OK", "", code, m.userId);
    }

    Reply updatePosition(Req req) {
        Map<String, String> form = form(req);
        Map<String, Member> group = groups.get(value(form, "groupId"));
        if (!data.appSecrets.containsKey(value(form, "token"))) {
            return Reply.fail(403, "unknown app");
        }
        if (group == null || !group.containsKey(value(form, "userId"))) {
            return Reply.fail(404, "not in this group");
        }
        place(group.get(value(form, "userId")), form);
        JsonArray members = new JsonArray();
        for (Member m : group.values()) {
            if (m.userId.equals(value(form, "userId"))) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("userId", m.userId);
            if (!m.userName.isEmpty()) {
                o.addProperty("userName", m.userName);
            }
            o.addProperty("lng", m.lng);
            o.addProperty("lat", m.lat);
            o.addProperty("bdid", m.bdid);
            o.addProperty("floorId", m.floorId);
            members.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("members", members);
        return Reply.json(reply.toString());
    }

    Reply quitFromGroup(Req req) {
        Map<String, String> form = form(req);
        Map<String, Member> group = groups.get(value(form, "groupId"));
        if (!data.appSecrets.containsKey(value(form, "token"))) {
            return answer("FAIL", "unknown app", null, null);
        }
        if (group == null || group.remove(value(form, "userId")) == null) {
            return answer("FAIL", "not in this group", null, null);
        }
        if (group.isEmpty()) {
            groups.remove(value(form, "groupId"));
        }
        return answer("OK", "", value(form, "groupId"), value(form, "userId"));
    }

    /** A position of the form; a missing or bad number keeps the one stored. */
    private static void place(Member m, Map<String, String> form) {
        try {
            m.lng = Double.parseDouble(value(form, "lng"));
            m.lat = Double.parseDouble(value(form, "lat"));
        } catch (NumberFormatException e) {
            // no usable fix yet
        }
        m.bdid = value(form, "bdid");
        m.floorId = value(form, "floorId");
    }

    private static Reply answer(String retVal, String message, String groupId, String userId) {
        JsonObject o = new JsonObject();
        o.addProperty("retVal", retVal);
        if (!message.isEmpty()) {
            o.addProperty("message", message);
        }
        if (groupId != null) {
            o.addProperty("groupId", groupId);
            o.addProperty("userId", userId);
        }
        return Reply.json(o.toString());
    }

    /** The fields of a form body (or of the query, for a GET). */
    private static Map<String, String> form(Req req) {
        Map<String, String> form = new HashMap<>(req.params);
        for (String pair : new String(req.body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String value(Map<String, String> form, String name) {
        String v = form.get(name);
        return v == null ? "" : v;
    }
}
