package com.velsanix.wktinterface;

/**
 * The JS callback of one plugin call. Each result is handed to the page as
 * cordova.callbackFromNative(callbackId, isSuccess, status, [message], keepCallback), where
 * status is the ordinal of PluginResult.Status. After a result without keepCallback the callback
 * is finished and later results are dropped.
 */
public class CallbackContext {
    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished = false;

    CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    /** A null result sends nothing. */
    public void sendPluginResult(PluginResult result) {
        if (result == null) {
            return;
        }
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = !result.getKeepCallback();
        }
        String message = result.getMessage() == null ? "" : result.getMessage();
        webView.sendJavascript("cordova.callbackFromNative(" + org.json.JSONObject.quote(callbackId) + ","
                + (result.getStatus() == PluginResult.Status.OK) + "," + result.getStatus().ordinal() + ",["
                + message + "]," + result.getKeepCallback() + ");");
    }

    public void success(int message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success() {
        sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }
}
