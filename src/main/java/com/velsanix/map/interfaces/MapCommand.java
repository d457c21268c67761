/*
 * Represents one message for the web map as a command name, a base URL and named parameters.
 * Factories create it, put fills it, and typed getters read values back, falling back to a default
 * on any failure. buildUrl renders the params as a query string on a given base, and toString does
 * the same with the command's own url. copy and clone make a new command with the same name and a
 * fresh map of the same values, leaving url empty.
 */
package com.velsanix.map.interfaces;

import com.velsanix.foundation.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Map command representation used to communicate with the WebView
 */
public class MapCommand {
    public Map<String, Object> params = new HashMap<>();
    public String url = "";
    public String command = "";

    public static MapCommand create(String name) {
        MapCommand command = new MapCommand();
        command.command = name;
        return command;
    }
    
    /**
     * 创建带初始参数的命令
     * @param name 命令名称
     * @param initialParams 初始参数
     * @return 创建的命令
     */
    public static MapCommand createWithParams(String name, Map<String, Object> initialParams) {
        MapCommand command = new MapCommand();
        command.command = name;
        for (String key : initialParams.keySet()) {
            command.params.put(key, initialParams.get(key));
        }
        return command;
    }

    /**
     * 创建回调命令
     * 
     * @param callbackName 回调名称
     * @return 回调命令
     */
    public static MapCommand invokeCallback(String callbackName) {
        MapCommand command = MapCommand.create("invokeCallback");
        command.put("callbackName", callbackName);
        return command;
    }

    public static MapCommand empty(String name) {
        return new MapCommand();
    }

    public static MapCommand fromJson(String json) {
        // An empty string becomes an empty JSON object; only params are filled, so the command
        // name stays empty.
        if ("".equals(json)) {
            json = "{}";
        }
        MapCommand command = new MapCommand();
        command.params = JsonUtils.jsonObjectToMap(json);
        return command;
    }

    /**
     * Accepts an Integer or a numeric String, e.g. "12" gives 12; "1.5" throws inside the try and
     * other types are ignored, and both cases leave defaultVal.
     */
    public int getInt(String key, int defaultVal) {
        int result = defaultVal;
        try {
            Object val = this.params.get(key);
            if (val != null) {
                if (val instanceof String) {
                    result = Integer.parseInt((String) val);
                } else if (val instanceof Integer) {
                    result = (Integer) val;
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public MapCommand copy() {
        MapCommand command = new MapCommand();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            command.params.put(key, value);
        }
        command.command = this.command;
        return command;
    }

    /**
     * Null values are skipped, leaving any existing entry for the key in place; returns this for
     * chaining.
     */
    public MapCommand put(String key, Object value) {
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    /**
     * Only a stored Double is returned; an Integer or String fails the cast and yields defaultVal.
     */
    public Double getDouble(String key, double defaultVal) {
        Object val;
        double result = defaultVal;
        try {
            val = this.params.get(key);
            if (val != null) {
                result = (Double) val;
            }
        } catch (Exception ignored) {
            result = defaultVal;
        }

        return result;
    }

    public Float getFloat(String key, float defaultVal) {
        Object val;
        Float result = defaultVal;
        try {
            val = params.get(key);
            if (val != null) {
                result = (Float) val;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Any non-null value is converted by concatenation, so 5 becomes "5".
     */
    public String getString(String key, String defaultVal) {
        try {
            Object val = params.get(key);
            if (val != null) {
                return "" + val;
            }
        } catch (Exception ignored) {
        }
        return defaultVal;
    }

    @Override
    public Object clone() {
        return copy();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Object get(String key) {
        return this.params.get(key);
    }

    public void reset(String key) {
    }

    /**
     * The base gets '&' when it holds both '?' and '=', '?' when it has no '?', and nothing when
     * it is null, empty, or has '?' without '='. Each param is added as key=value& and the last
     * '&' is removed, e.g. "p.html" with {a=1} gives "p.html?a=1"; with no params the separator
     * stays, as in "p.html?".
     */
    public String buildUrl(String baseUrl) {
        if (baseUrl == null || baseUrl.length() == 0) {
            baseUrl = "";
        } else if (baseUrl.indexOf("?") >= 0 && baseUrl.indexOf("=") >= 0) {
            baseUrl = baseUrl + "&";
        } else if (baseUrl.indexOf("?") < 0) {
            baseUrl = baseUrl + "?";
        }
        if (this.params.size() > 0) {
            for (String key : this.params.keySet()) {
                baseUrl = baseUrl + key + "=" + String.valueOf(this.params.get(key)) + "&";
            }
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        return baseUrl;
    }

    public String toString() {
        return buildUrl(this.url);
    }
}
