/*
 * Stand-in for the JsBridge library's JBMap (com.apkfuns.jsbridge is not served, so the bridge
 * classes com.evvavio uses are plain stand-ins). A JavaScript object the page passed to a module
 * method. A missing key reads as null (string) or 0 (number).
 */
package com.apkfuns.jsbridge.module;

import org.json.JSONObject;

public class JBMap {
    private final JSONObject values;

    public JBMap(JSONObject values) {
        this.values = values;
    }

    public String getString(String key) {
        return values.isNull(key) ? null : values.optString(key);
    }

    public double getDouble(String key) {
        return values.optDouble(key, 0);
    }
}
