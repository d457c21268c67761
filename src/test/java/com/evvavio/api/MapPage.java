package com.evvavio.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.velsanix.location.MapHost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * One of the map's web pages, played from the page's side: Robolectric's web view runs no
 * JavaScript, so a test makes the calls the page's script makes (bridge.js: wktNative.exec) and
 * reads what the app sends back (cordova.callbackFromNative). Needs the RecordingWebView shadow.
 */
public final class MapPage {
    public final WebView view;
    private int next = 1;
    private String listener;

    private MapPage(WebView view) {
        this.view = view;
    }

    /** The shown page whose URL contains file, e.g. "mapPage.html"; null if none. */
    public static MapPage find(Activity activity, String file) {
        WebView view = find(activity.getWindow().getDecorView(), file);
        return view == null ? null : new MapPage(view);
    }

    /** Waits (at most 15 s) for the page to be shown, e.g. while its building's data downloads. */
    public static MapPage await(Activity activity, String file) {
        MapHost.waitFor(() -> find(activity, file) != null);
        return find(activity, file);
    }

    private static WebView find(View v, String file) {
        if (v instanceof WebView && v.isShown() && url((WebView) v).contains(file)) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i), file);
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    private static String url(WebView view) {
        String url = shadowOf(view).getLastLoadedUrl();
        return url == null ? "" : url;
    }

    public String url() {
        return url(view);
    }

    /** The page has loaded and, as its script does first, listens for the map's commands. */
    public MapPage open() {
        shadowOf(view).getWebViewClient().onPageFinished(view, url());
        listener = exec("JSBridge", "addMessageListener");
        return this;
    }

    /** wktNative.exec(service, action, id, args) as the page calls it; returns the callback id. */
    public String exec(String service, String action, Object... args) {
        String id = service + (next++);
        try {
            Object bridge = shadowOf(view).getJavascriptInterface("wktNative");
            Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
            exec.setAccessible(true);
            exec.invoke(bridge, service, action, id, new JSONArray(args).toString());
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalStateException(e);
        }
        MapScreens.settle(200);
        return id;
    }

    /** page.post(name, params): a message (command) from the page to the map. */
    public void post(String name, JSONObject params) {
        exec("JSBridge", "postMessage", name, encode(params));
    }

    /** page.invokeCallback(name, params): the page's answer to the state that opened it. */
    public void invokeCallback(String name, JSONObject params) {
        exec("JSBridge", "invokeCallback", name, encode(params));
    }

    /** The commands the map queued for the page before it loaded (getCommandQueue). */
    public List<JSONObject> queue() {
        try {
            JSONObject answer = (JSONObject) answers(exec("JSBridge", "getCommandQueue")).get(0);
            JSONArray list = new JSONArray(URLDecoder.decode(answer.getString("commandList"), "UTF-8"));
            List<JSONObject> out = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                out.add(list.getJSONObject(i));
            }
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The commands the map pushed to the page since it opened, oldest first. */
    public List<JSONObject> commands() {
        List<JSONObject> out = new ArrayList<>();
        for (Object message : answers(listener)) {
            out.add((JSONObject) message);
        }
        return out;
    }

    /** The names (method) of the pushed commands. */
    public List<String> methods() {
        List<String> out = new ArrayList<>();
        for (JSONObject c : commands()) {
            out.add(c.optString("method"));
        }
        return out;
    }

    /** The messages of every answer to a callback id: cordova.callbackFromNative(id, ok, status, [message], keep). */
    public List<Object> answers(String id) {
        String head = "cordova.callbackFromNative(" + JSONObject.quote(id) + ",";
        List<Object> out = new ArrayList<>();
        RecordingWebView recorded = Shadow.extract(view);
        for (String script : recorded.scripts) {
            if (script.startsWith(head)) {
                try {
                    String rest = script.substring(head.length());
                    JSONArray call = new JSONArray("[" + rest.substring(0, rest.lastIndexOf(')')) + "]");
                    out.add(call.getJSONArray(2).length() > 0 ? call.getJSONArray(2).get(0) : null);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return out;
    }

    /**
     * A page in one of the map's JsBridge web views (POI detail, route detail, metro line) once it
     * has loaded: its script calls window.MyBridge.<module>.<method>(args), which reaches the app as
     * a prompt. Returns the prompt's answer.
     */
    public static String bridge(WebView view, String module, String method, Object... args) {
        String url = shadowOf(view).getLastLoadedUrl();
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        JsPromptResult result = new JsPromptResult(r -> { });
        try {
            String call = new JSONObject().put("module", module).put("method", method).put("args", new JSONArray(args)).toString();
            shadowOf(view).getWebChromeClient().onJsPrompt(view, url, "MyBridge:" + call, "", result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        MapScreens.settle(200);
        return result.getStringResult();
    }

    private static String encode(JSONObject params) {
        try {
            return URLEncoder.encode(params.toString(), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
