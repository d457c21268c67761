// Stand-in for the map and location servers of the map framework (MapConfigManager's configVerUrl,
// configUrl, fingerServerUrl, trackLoginUrl, trackServer), which cannot be reached from here; a
// small working replacement written from what the app sends. This file: request parameters.
package server.map;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One incoming request: its path, its query parameters (decoded) and what is needed to check the
 * signature the app appends (foundation.utils.SignUtils: "&appKey=..&t=..&sign=" with the
 * HMAC-SHA256, lower-case hex, of "METHOD\nurl-before-&sign=\nbody" keyed with the app secret).
 */
final class Req {

    final String method;
    final String path;
    final String rawQuery;
    final String host;
    final byte[] body;
    final Map<String, String> params = new HashMap<>();

    Req(HttpExchange ex, byte[] body) {
        this.method = ex.getRequestMethod();
        this.path = ex.getRequestURI().getRawPath();
        this.rawQuery = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        this.host = ex.getRequestHeaders().getFirst("Host");
        this.body = body;
        for (String pair : rawQuery.split("&")) {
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

    /** The parameter, or "" when absent. */
    String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /**
     * True when the request carries a known appKey and the sign the app computes for this URL
     * with that app's secret.
     */
    boolean signedBy(Map<String, String> appSecrets) {
        int at = rawQuery.lastIndexOf("&sign=");
        String secret = appSecrets.get(param("appKey"));
        if (at < 0 || secret == null) {
            return false;
        }
        String url = "http://" + host + path + "?" + rawQuery.substring(0, at);
        String text = method.toUpperCase() + "\n" + url + "\n" + new String(body, StandardCharsets.UTF_8);
        return hmac(secret, text).equals(rawQuery.substring(at + 6));
    }

    static String hmac(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
