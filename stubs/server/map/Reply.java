// Stand-in for the map and location servers of the map framework (MapConfigManager's configVerUrl,
// configUrl, fingerServerUrl, trackLoginUrl, trackServer), which cannot be reached from here; a
// small working replacement written from what the app sends. This file: replies.
package server.map;

import java.nio.charset.StandardCharsets;

/** One HTTP answer: the app reads plain text, JSON, zip archives and binary fingerprint replies. */
final class Reply {

    int status = 200;
    String contentType;
    byte[] body;

    static Reply bytes(String contentType, byte[] body) {
        Reply r = new Reply();
        r.contentType = contentType;
        r.body = body;
        return r;
    }

    static Reply text(String text) {
        return bytes("text/plain;charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static Reply json(String json) {
        return bytes("application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** A non-200 answer; the app treats every one of them as "no data". */
    static Reply fail(int status, String message) {
        Reply r = text(message);
        r.status = status;
        return r;
    }
}
