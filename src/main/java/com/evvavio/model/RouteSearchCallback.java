/*
 * Callbacks for a selected route option, a text message, and navigation start and stop.
 */
package com.evvavio.model;

import com.evvavio.overlay.RouteOptionList;

public interface RouteSearchCallback {
    void onItemSelected(RouteOptionList item);

    void onMessage(String message);

    void onStart();

    void onStop();
}
