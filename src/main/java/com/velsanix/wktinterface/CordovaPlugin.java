package com.velsanix.wktinterface;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of a native service that a page calls by name. execute answers one call; false means the
 * action is unknown.
 */
public class CordovaPlugin {
    public CordovaInterface cordova;
    public CordovaWebView webView;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    public void onPause(boolean multitasking) {
    }

    public void onResume(boolean multitasking) {
    }

    /** A message posted to every plugin of the page (e.g. "onWebviewTimeOut"). */
    public Object onMessage(String id, Object data) {
        return null;
    }
}
