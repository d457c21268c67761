// Stand-in for the volunteer app's backend (utils/API.java BASE_URL, https://www.volunteer-service.example),
// which cannot be reached from here; a small working replacement written from the app's callers.
// This file: request parameters.
package server.volunteer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One incoming request with its parameters merged: the query string, a form body
 * (application/x-www-form-urlencoded) and, for the "POST JSON" endpoints, the JSON body. The app
 * sets no headers; the session token travels as the "token" parameter.
 */
final class Req {

    final Map<String, String> params = new HashMap<>();
    JsonObject json;

    Req(String rawQuery, Headers headers, byte[] body) {
        parseForm(rawQuery);
        String type = headers.getFirst("Content-Type");
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(text);
        } else if (text.startsWith("{") && (type == null || !type.startsWith("image") && !type.startsWith("video"))) {
            try {
                json = JsonParser.parseString(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) {
                        params.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            } catch (RuntimeException e) {
                throw new ApiError(3005, "参数不完整");
            }
        }
    }

    private void parseForm(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** The parameter, or null when absent. */
    String param(String name) {
        return params.get(name);
    }

    /** The parameter, or ApiError 3005 (参数不完整) when absent or blank. */
    String require(String name) {
        String v = params.get(name);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError(3005, "参数不完整");
        }
        return v.trim();
    }

    int intParam(String name, int def) {
        String v = params.get(name);
        if (v == null || v.trim().isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(3005, "参数不完整");
        }
    }

    long longParam(String name) {
        try {
            return Long.parseLong(require(name));
        } catch (NumberFormatException e) {
            throw new ApiError(3005, "参数不完整");
        }
    }
}
