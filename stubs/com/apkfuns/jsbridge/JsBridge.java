/*
 * Stand-in for the JsBridge library's JsBridge (com.apkfuns.jsbridge is not served, so the bridge
 * classes com.evvavio uses are plain stand-ins). Carries calls between a page in a WebView and the
 * registered modules. injectJs gives the page window.<protocol>.<module>.<method>(args...); such a
 * call reaches the app as a prompt "<protocol>:{"module","method","args"}", which the WebChromeClient
 * hands to callJsPrompt. The args are turned into the Java method's parameter types (numbers,
 * strings, booleans, objects as JBMap, page functions as JBCallback), the method runs on the main
 * thread, and its return value (if any) answers the prompt. JBCallback.apply calls the page function
 * back with its arguments as JSON values.
 */
package com.apkfuns.jsbridge;

import android.os.Looper;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.apkfuns.jsbridge.module.JBCallback;
import com.apkfuns.jsbridge.module.JBMap;
import com.apkfuns.jsbridge.module.JSBridgeMethod;
import com.apkfuns.jsbridge.module.JsModule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class JsBridge {
    private static final String TAG = "JsBridge";
    private static final String CALLBACK_KEY = "__callback";

    private final String protocol;
    private final List<JsModule> modules = new ArrayList<>();
    private WebView webView;

    private JsBridge(String protocol) {
        this.protocol = protocol;
    }

    /**
     * A bridge with one new instance of every module class registered in JsBridgeConfig.
     */
    public static JsBridge loadModule() {
        JsBridgeConfig config = JsBridgeConfig.getSetting();
        JsBridge bridge = new JsBridge(config.getProtocol());
        for (Class<? extends JsModule> c : config.getDefaultModules()) {
            try {
                bridge.modules.add(c.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create module " + c.getName(), e);
            }
        }
        return bridge;
    }

    /**
     * Binds the modules to this page and defines window.<protocol> in it.
     */
    public void injectJs(WebView view) {
        webView = view;
        for (JsModule m : modules) {
            m.setWebView(view);
        }
        StringBuilder js = new StringBuilder();
        js.append("(function(){var p=").append(JSONObject.quote(protocol)).append(";")
                .append("var b=window[p]=window[p]||{};b.__cb=b.__cb||{};b.__id=b.__id||0;")
                .append("b.__call=function(m,f,a){var args=[];for(var i=0;i<a.length;i++){")
                .append("if(typeof a[i]==='function'){var id='cb'+(++b.__id);b.__cb[id]=a[i];args.push({")
                .append(CALLBACK_KEY).append(":id});}")
                .append("else{args.push(a[i]===undefined?null:a[i]);}}")
                .append("return prompt(p+':'+JSON.stringify({module:m,method:f,args:args}));};")
                .append("b.__callback=function(id,args){var f=b.__cb[id];if(f){f.apply(null,args);}};");
        for (JsModule m : modules) {
            String module = JSONObject.quote(m.getModuleName());
            js.append("b[").append(module).append("]={");
            boolean first = true;
            for (Method method : m.getClass().getMethods()) {
                if (!method.isAnnotationPresent(JSBridgeMethod.class)) {
                    continue;
                }
                String name = JSONObject.quote(method.getName());
                js.append(first ? "" : ",").append(name).append(":function(){return b.__call(")
                        .append(module).append(",").append(name).append(",arguments);}");
                first = false;
            }
            js.append("};");
        }
        js.append("})();");
        run(js.toString());
    }

    /**
     * Answers a prompt sent by window.<protocol>; false for any other prompt.
     */
    public boolean callJsPrompt(String message, JsPromptResult result) {
        String prefix = protocol + ":";
        if (message == null || !message.startsWith(prefix)) {
            return false;
        }
        String answer = "";
        try {
            JSONObject call = new JSONObject(message.substring(prefix.length()));
            Object value = invoke(call.getString("module"), call.getString("method"), call.optJSONArray("args"));
            if (value != null) {
                answer = String.valueOf(value);
            }
        } catch (JSONException | ReflectiveOperationException e) {
            Log.e(TAG, "bridge call failed: " + message, e);
        }
        result.confirm(answer);
        return true;
    }

    public void evaluateJavascript(String js) {
        run(js);
    }

    public void release() {
        for (JsModule m : modules) {
            m.setWebView(null);
        }
        webView = null;
    }

    private Object invoke(String moduleName, String methodName, JSONArray args) throws ReflectiveOperationException {
        for (JsModule m : modules) {
            if (!m.getModuleName().equals(moduleName)) {
                continue;
            }
            for (Method method : m.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.isAnnotationPresent(JSBridgeMethod.class)) {
                    Class<?>[] types = method.getParameterTypes();
                    Object[] values = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        values[i] = convert(types[i], args == null ? null : args.opt(i));
                    }
                    return method.invoke(m, values);
                }
            }
        }
        throw new NoSuchMethodException(moduleName + "." + methodName);
    }

    private Object convert(Class<?> type, Object value) {
        if (value == JSONObject.NULL) {
            value = null;
        }
        if (type == JBCallback.class) {
            JSONObject fn = value instanceof JSONObject ? (JSONObject) value : null;
            return fn != null && fn.has(CALLBACK_KEY) ? new PageCallback(fn.optString(CALLBACK_KEY)) : null;
        }
        if (type == JBMap.class) {
            return value instanceof JSONObject ? new JBMap((JSONObject) value) : null;
        }
        if (type == String.class) {
            return value == null ? null : String.valueOf(value);
        }
        Number number = value instanceof Number ? (Number) value : null;
        if (type == int.class || type == Integer.class) {
            return number == null ? (type == int.class ? 0 : null) : number.intValue();
        }
        if (type == long.class || type == Long.class) {
            return number == null ? (type == long.class ? 0L : null) : number.longValue();
        }
        if (type == double.class || type == Double.class) {
            return number == null ? (type == double.class ? 0.0 : null) : number.doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return number == null ? (type == float.class ? 0f : null) : number.floatValue();
        }
        if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : (type == boolean.class ? false : null);
        }
        return value;
    }

    private void run(final String js) {
        final WebView view = webView;
        if (view == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view.evaluateJavascript(js, null);
        } else {
            view.post(() -> view.evaluateJavascript(js, null));
        }
    }

    /**
     * A page function handed to a module method.
     */
    private class PageCallback implements JBCallback {
        private final String id;

        PageCallback(String id) {
            this.id = id;
        }

        @Override
        public void apply(Object... args) {
            JSONArray values = new JSONArray();
            for (Object a : args) {
                values.put(JSONObject.wrap(a));
            }
            run("window[" + JSONObject.quote(protocol) + "].__callback(" + JSONObject.quote(id) + "," + values + ");");
        }
    }
}
