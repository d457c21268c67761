package com.velsanix.wktinterface;

import org.json.JSONObject;

/**
 * The answer of a plugin to one JS call: a status, an optional message (text, number or JSON
 * object), and whether the JS callback stays registered for later answers.
 */
public class PluginResult {

    public enum Status {
        OK,
        ERROR,
        ILLEGAL_ACCESS_EXCEPTION,
        JSON_EXCEPTION
    }

    private final Status status;
    /** The message as JSON text, or null for none. */
    private final String message;
    private boolean keepCallback = false;

    public PluginResult(Status status) {
        this.status = status;
        this.message = null;
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = JSONObject.quote(message);
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status;
        this.message = message.toString();
    }

    public PluginResult(Status status, int message) {
        this.status = status;
        this.message = String.valueOf(message);
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
