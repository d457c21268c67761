package com.velsanix.location.api;

/**
 * Receives the reply text of a server request, on the main thread.
 */
public interface ResponseListener {
    void onResponse(String json);
}
