/*
 * Bridges native fixes to the page's JavaScript. initialize registers this plugin on its
 * CordovaFragment. execute stores or drops the page's watch callback. onPositionChanged turns each
 * PositionResult into JSON and sends it on the stored callback, which stays open across results.
 */
package com.velsanix.navigation.plugins.location;

import com.velsanix.navigation.location.common.PositionResult;
import com.velsanix.wktinterface.CallbackContext;
import com.velsanix.wktinterface.CordovaInterface;
import com.velsanix.wktinterface.CordovaPlugin;
import com.velsanix.wktinterface.CordovaWebView;
import com.velsanix.wktinterface.PluginResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes location fixes to the page: "watchPosition" registers the page's callback, which then
 * gets every fix; "clearWatch" ends that.
 */
public class IndoorLocation extends CordovaPlugin {
    private CallbackContext watchCallback = null;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // This field is what lets the fragment's owner reach onPositionChanged.
        cordova.getFragment().mIndoorLocation = this;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("watchPosition")) {
            // The callback gets no answer now; a later watchPosition replaces it.
            watchCallback = callbackContext;
            return true;
        } else if (action.equals("clearWatch")) {
            // Once cleared, later fixes return early in onPositionChanged.
            watchCallback = null;
            callbackContext.success();
            return true;
        }
        // false makes CordovaFragment.exec answer with "Invalid action".
        return false;
    }

    /** Sends the fix as {lon, lat, floor, floorId, angle, accuracy, valid, routeX, routeY, rawX, rawY}. */
    public void onPositionChanged(PositionResult result) {
        if (watchCallback == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("lon", result.longitude);
            json.put("lat", result.latitude);
            // The cast truncates: layer 2.0 gives 2, and -1 when there is no fix.
            json.put("floor", (int) result.layer);
            json.put("floorId", result.floorId);
            json.put("angle", result.angle);
            json.put("accuracy", result.accuracy);
            json.put("valid", result.valid);
            json.put("routeX", result.routeX);
            json.put("routeY", result.routeY);
            json.put("rawX", result.rawX);
            json.put("rawY", result.rawY);
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, json);
            // Without keepCallback, CallbackContext would mark the callback finished after the
            // first fix and drop the rest.
            pluginResult.setKeepCallback(true);
            watchCallback.sendPluginResult(pluginResult);
        } catch (JSONException e) {
            // A JSON failure is only logged and that fix is not sent.
            e.printStackTrace();
        }
    }
}
