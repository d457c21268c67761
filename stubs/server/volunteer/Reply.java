// Stand-in for the volunteer app's backend (utils/API.java BASE_URL, https://www.volunteer-service.example),
// which cannot be reached from here; a small working replacement written from the app's callers.
// This file: replies.
package server.volunteer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP answer. API calls answer the envelope {success, code, msg, data} (plus top-level extras
 * such as token or pwdtoken); the object store and the web pages answer raw bytes.
 */
final class Reply {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    int status = 200;
    String contentType = "application/json;charset=utf-8";
    byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();
    private Map<String, Object> envelope;

    static Reply ok(Object data) {
        return ok(data, "操作成功");
    }

    static Reply ok(Object data, String msg) {
        Reply r = new Reply();
        r.envelope = new LinkedHashMap<>();
        r.envelope.put("success", true);
        r.envelope.put("code", 0);
        r.envelope.put("msg", msg);
        r.envelope.put("data", data);
        return r;
    }

    static Reply fail(int code, String msg) {
        Reply r = new Reply();
        r.envelope = new LinkedHashMap<>();
        r.envelope.put("success", false);
        r.envelope.put("code", code);
        r.envelope.put("msg", msg);
        return r;
    }

    /** Fails with data attached (e.g. the attempts left after a wrong password). */
    static Reply fail(int code, String msg, Object data) {
        Reply r = fail(code, msg);
        r.envelope.put("data", data);
        return r;
    }

    static Reply raw(int status, String contentType, byte[] body) {
        Reply r = new Reply();
        r.status = status;
        r.contentType = contentType;
        r.body = body;
        return r;
    }

    static Reply html(String html) {
        return raw(200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Adds a top-level field of the envelope (BeanObject.token, pwdtoken, ...). */
    Reply with(String key, Object value) {
        envelope.put(key, value);
        return this;
    }

    byte[] bytes() {
        if (envelope != null) {
            return GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        }
        return body == null ? new byte[0] : body;
    }
}
